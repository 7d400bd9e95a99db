/*
 * Scans barcodes from the live camera preview. onResume opens the camera, registers this activity
 * for surface and preview-frame callbacks and starts the preview, and surfaceCreated repeats the
 * start once the surface exists; onPause undoes all of this and releases the camera. Each frame is
 * decoded whole with ZXing. The first success passes the text and format to CaptureResultActivity
 * and closes this screen.
 */
package cn.jalmetia.mbrowser.zing.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.CaptureResultActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Decodes the camera's preview frames; the first code found opens CaptureResultActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceHolder holder;
	private Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set on the first decoded frame, so frames that still arrive before finish takes effect are
	 * dropped and only one result screen opens.
	 */
	private boolean found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		holder.addCallback(this);
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// The callback is set now, before the surface exists, so no frame is missed.
		camera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		holder.removeCallback(this);
		if (camera != null) {
			camera.stopPreview();
			// Cleared before release, so no frame reaches onPreviewFrame with a released camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// camera is null when opening failed or after onPause. Otherwise the preview is restarted
		// so that setPreviewDisplay now binds the surface, which did not exist during onResume.
		if (camera != null) {
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (found || data == null || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The frame's first width*height bytes are read as luminance, which is the Y plane of
			// the camera's default NV21 preview format. The crop is the whole frame and it is not
			// mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			found = true;
			Intent intent = new Intent(this, CaptureResultActivity.class);
			intent.putExtra("SCAN_RESULT", result.getText());
			intent.putExtra("BARCODE_TYPE", result.getBarcodeFormat().toString());
			startActivity(intent);
			finish();
		} catch (NotFoundException e) {
			// No code in this frame; wait for the next one.
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			// Runs after every frame, whether decoding worked or not, so state kept by
			// decodeWithState does not carry into the next frame.
			reader.reset();
		}
	}
}
