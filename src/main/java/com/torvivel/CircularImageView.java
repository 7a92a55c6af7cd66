/*
 * Paints the view's drawable as a circle filled through a BitmapShader, in place of ImageView's
 * own drawing. The constructor reads the ring and shadow settings. onDraw turns the current
 * drawable into a bitmap through getBitmap, scales it to cover the circle, draws the circle and
 * then the ring over it. For drawables that are not bitmaps, getBitmap keeps one rendered bitmap,
 * so repeated frames of the same drawable reuse it.
 */
package com.torvivel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltavel.torvivel.R;

/**
 * ImageView that shows its image (bitmap, resource or drawable) cropped to a centred circle,
 * with an optional ring (border, border_width, border_color) and drop shadow (shadow) from the
 * CircleImageView attributes. With border_overlay the ring is drawn over the image's edge;
 * otherwise the image sits inside the ring. Default style: circularImageViewStyle.
 */
public class CircularImageView extends ImageView {

	/**
	 * Shadow blur radius in dp; onDraw scales it by density and shrinks the circle by that amount
	 * so the shadow fits inside the view.
	 */
	private static final float SHADOW_RADIUS = 4f;

	private boolean hasBorder;
	private int borderWidth;
	private boolean hasShadow;
	private boolean borderOverlay;

	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircularImageView(Context context, AttributeSet attrs) {
		// The default style attribute lets a theme's circularImageViewStyle supply any value the
		// layout leaves out.
		super(context, attrs, R.attr.circularImageViewStyle);

		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView,
				R.attr.circularImageViewStyle, 0);
		hasBorder = a.getBoolean(R.styleable.CircleImageView_border, false);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width,
				(int) (2 * density + 0.5f));
		int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		hasShadow = a.getBoolean(R.styleable.CircleImageView_shadow, false);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		if (hasShadow) {
			// shadow layers are drawn only in software
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so ImageView's scaleType and image matrix play no part in
		// the result.
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;

		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float shadow = hasShadow ? SHADOW_RADIUS * getResources().getDisplayMetrics().density : 0f;
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		// The radius fits the shorter padded side, less the shadow; for example, 100x80 with a 6
		// px shadow gives 34.
		float outerRadius = Math.min(width, height) / 2f - shadow;
		if (outerRadius <= 0)
			return;

		int ring = hasBorder ? borderWidth : 0;
		// With overlay the image fills the whole circle and the ring covers its rim; without it,
		// the image radius loses one ring width.
		float imageRadius = borderOverlay ? outerRadius : outerRadius - ring;

		// centre-crop the bitmap into the circle's square
		float scale = (2f * imageRadius) / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The scale makes the bitmap's shorter side span the diameter, and the translation by half
		// the scaled size centres the bitmap. For example, a 200x100 bitmap at radius 34 gets
		// scale 0.68, and its 136-pixel width overflows the circle equally on both sides.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// A new shader is built on every frame, so a changed bitmap is picked up on the next draw.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		imagePaint.setShader(shader);

		if (hasShadow) {
			// The shadow is offset downward by half its radius, in black at alpha 100 of 255.
			imagePaint.setShadowLayer(shadow, 0f, shadow / 2f, Color.argb(100, 0, 0, 0));
		} else {
			imagePaint.clearShadowLayer();
		}
		canvas.drawCircle(cx, cy, imageRadius, imagePaint);

		if (hasBorder && ring > 0) {
			// The stroke is centred on its radius, so drawing at outerRadius minus half the ring
			// keeps the ring inside outerRadius.
			canvas.drawCircle(cx, cy, outerRadius - ring / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// other drawables are drawn once into a bitmap, kept while the same drawable is shown
		if (drawable == cachedDrawable)
			return cachedBitmap;
		// Drawables without an intrinsic size are rendered at the view's size; before layout that
		// size is 0, and null is returned.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		// Only the latest drawable is cached, so switching to another drawable renders it again
		// and replaces the old bitmap.
		cachedDrawable = drawable;
		cachedBitmap = bitmap;
		return bitmap;
	}
}
