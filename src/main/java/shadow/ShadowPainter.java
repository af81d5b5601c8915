/*
 * Paints soft shadows: radial gradients for rounded corners and linear gradients for straight
 * edges, using three alpha shades of one base colour. Callers pass a canvas, an optional matrix, a
 * rectangle and a shadow size. Both draw methods modify the caller's RectF. The gradient stop and
 * colour arrays are static and shared by all instances; each call refills them before building its
 * shader.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import colors.ColorMath;

public class ShadowPainter {
    /**
     * Indexes 1 and 2 are overwritten by every drawCorner call to fit that corner's size.
     */
    private static final float[] radialStops = new float[]{0f, 0f, 0.5f, 1f};
    private static final int[] radialColors = new int[4];

    private static final float[] linearStops = new float[]{0f, 0.5f, 1f};
    private static final int[] linearColors = new int[3];

    private final @NonNull
    Paint edgeShadowPaint;
    private final @NonNull
    Paint cornerShadowPaint;
    private final Path arcPath = new Path();

    private int darkColor;
    private int mediumColor;
    private int lightColor;

    private final @NonNull
    Paint cornerPaint = new Paint();

    private final Paint clipPaint = new Paint();

    public ShadowPainter() {
        // Defaults to opaque black as the base shadow colour.
        this(0xFF000000);
    }

    public ShadowPainter(int color) {
        setColors(color);

        // Colour 0 is fully transparent; this paint is used only to draw the clipped arc path.
        clipPaint.setColor(0);

        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);

        // Copied from the corner paint, so it shares the dither flag and fill style but gets its
        // own shader.
        edgeShadowPaint = new Paint(cornerShadowPaint);
    }

    public void drawCorner(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull final RectF rect, int size,
                    float startAngle, float sweepAngle) {
        // A negative sweep selects the inner layer. That layer uses reversed colours, gets no clip
        // and keeps the rect as passed.
        boolean inInnerLayer = sweepAngle < 0;
        Path arcPath = this.arcPath;

        if (inInnerLayer) {
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = mediumColor;
            radialColors[3] = darkColor;
        } else {
            // Reset the path
            arcPath.rewind();
            // Builds a wedge from the centre along the arc. It is clipped out below so the outer
            // shadow is painted only beyond the corner shape.
            arcPath.moveTo(rect.centerX(), rect.centerY());
            arcPath.arcTo(rect, startAngle, sweepAngle);
            arcPath.close();

            float inset = -size;
            // A negative inset grows the rect by size on every side. For example, a 20x20 rect
            // with size 4 becomes 28x28.
            rect.inset(inset, inset);

            radialColors[0] = 0;
            radialColors[1] = darkColor;
            radialColors[2] = mediumColor;
            radialColors[3] = lightColor;
        }

        // The radius comes from the width alone; the canvas scale below stretches the circle to
        // the rect's height.
        float radius = rect.width() / 2f;
        if (radius <= 0) {
            return; // Cannot draw a gradient for 0 radius.
        }
        // For example, radius 14 and size 4 give startRatio about 0.714 and midRatio about 0.857.
        // The gradient is transparent up to 0.714 and then shades across the outer 4 pixels.
        float startRatio = 1 - ((float) size / radius);
        float midRatio = startRatio + ((1 - startRatio) / 2);
        radialStops[1] = startRatio;
        radialStops[2] = midRatio;
        Shader shader = new RadialGradient(rect.centerX(),
                rect.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
        cornerShadowPaint.setShader(shader);

        canvas.save();
        canvas.concat(matrix);
        // Scales y by height/width so that a circular gradient fills a non-square rect as an
        // ellipse.
        canvas.scale(1f, rect.height() / rect.width());

        if (!inInnerLayer) {
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clipPaint);
        }

        // useCenter true draws a filled wedge from the centre rather than just the arc's curve.
        canvas.drawArc(rect, startAngle, sweepAngle, true, cornerShadowPaint);

        canvas.restore();
    }

    public void drawEdge(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull final RectF rect,
                  int size) {
        // Together these two lines move the top up by size and leave the bottom where it was. For
        // example, top 10 and bottom 12 with size 4 become top 6 and bottom 12.
        rect.bottom += size;
        rect.offset(0, -size);
        linearColors[0] = lightColor;
        linearColors[1] = mediumColor;
        linearColors[2] = darkColor;
        // Vertical gradient that runs from the light shade at the top through the medium shade to
        // the dark shade at the bottom.
        Shader shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        edgeShadowPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, edgeShadowPaint);
        canvas.restore();
    }

    @NonNull
    public Paint getCornerPaint() {
        return cornerPaint;
    }

    public void setColors(int color) {
        // All three shades are derived from the one colour through ColorMath.withAlpha, with 68,
        // 20 and 0. Call this again to recolour later draws.
        darkColor = ColorMath.withAlpha(color, 68);
        mediumColor = ColorMath.withAlpha(color, 20);
        lightColor = ColorMath.withAlpha(color, 0);

        // Keeps the corner paint matched to the darkest shade each time the colours change.
        cornerPaint.setColor(darkColor);
    }
}
