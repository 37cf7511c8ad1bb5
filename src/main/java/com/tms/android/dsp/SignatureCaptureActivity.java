/*
 * Lets the user draw a signature with a finger, turns the pad into a PNG and posts it in the
 * background as the order's SIG image. Clear resets the pad, and Save refuses until at least one
 * touch has been drawn. On success the screen returns RESULT_OK to its caller and closes. On
 * failure the drawing stays on the pad and a toast names the movement.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

/**
 * Takes a signature for the order of the movement it is handed ("move", "orderId") and saves it on
 * the server as a signature image of that order.
 */
public class SignatureCaptureActivity extends LmeActivity {
    RowMovement move;
    String orderId;
    SignatureView signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // The movement is used only to name it in the failure message, so it must be passed even
        // though the upload path uses orderId alone.
        move = (RowMovement) getIntent().getSerializableExtra("move");
        orderId = getIntent().getStringExtra("orderId");
        setTitle("Signature for order " + orderId);

        signature = new SignatureView(this);
        ((ViewGroup) findViewById(R.id.signaturePad)).addView(signature);

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signature.clear();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!signature.signed) {
                    Toast.makeText(SignatureCaptureActivity.this, "Please sign before saving.", Toast.LENGTH_SHORT).show();
                } else {
                    // The PNG is rendered here on the main thread, where the view is drawn; only
                    // the upload runs in the background.
                    new SaveSignatureTask().execute(signature.toPng());
                }
            }
        });
    }

    class SaveSignatureTask extends AsyncTask<byte[], Void, Boolean> {
        @Override
        protected Boolean doInBackground(byte[]... png) {
            try {
                // Only 201 Created counts as saved; any other status or an exception gives false.
                return TmsHttpRequest.postNewImage(getApplicationContext(), "/images/O/" + orderId + "/SIG", png[0]).code() == HttpURLConnection.HTTP_CREATED;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(SignatureCaptureActivity.this, "Unable to save the signature of movement " + move.getString("id") + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The pad: draws the strokes of a finger.
     */
    static class SignatureView extends View {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean signed;

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new sub-path, so separate strokes stay unjoined. Every other
            // action, the moves and the lift included, extends the current stroke to the touch
            // point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            // Any touch marks the pad signed, even a single tap.
            signed = true;
            invalidate();
            // Returning true keeps the gesture with this view, so its later move events arrive
            // here.
            return true;
        }

        byte[] toPng() {
            // Before layout the view measures 0 by 0, and createBitmap rejects zero sizes, so each
            // side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }
}
