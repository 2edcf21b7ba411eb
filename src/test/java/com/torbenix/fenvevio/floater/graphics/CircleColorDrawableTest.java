package com.torbenix.fenvevio.floater.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The circle's fill, gradient and stroke passes share one Paint; each pass draws with its own settings. */
@RunWith(RobolectricTestRunner.class)
public class CircleColorDrawableTest {

    /** Keeps a copy of the paint of every circle drawn. */
    private static class RecordingCanvas extends Canvas {
        final List<Paint> paints = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            paints.add(new Paint(paint));
        }
    }

    private static Paint drawOnce(CircleColorDrawable drawable) {
        RecordingCanvas canvas = new RecordingCanvas();
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(canvas);
        return canvas.paints.get(canvas.paints.size() - 1);
    }

    @Test
    public void gradientAndPlainPassesDoNotLeakIntoEachOther() {
        CircleColorDrawable stroked = new CircleColorDrawable().setColor(Color.BLUE).setStrokeColor(Color.RED).setStrokeWidth(2);
        assertEquals(Paint.Style.STROKE, drawOnce(stroked).getStyle());

        CircleColorDrawable gradient = new CircleColorDrawable().setColor(Color.BLUE);
        gradient.mGradientEndColor = Color.GREEN;
        Paint gradientFill = drawOnce(gradient);
        assertNotNull(gradientFill.getShader());
        assertEquals(Paint.Style.FILL, gradientFill.getStyle());

        Paint plainFill = drawOnce(new CircleColorDrawable().setColor(Color.YELLOW));
        assertNull(plainFill.getShader());
        assertEquals(Color.YELLOW, plainFill.getColor());

        gradient.setStrokeColor(Color.RED).setStrokeWidth(2);
        assertNull(drawOnce(gradient).getShader());
    }

    @Test
    public void colorStateListsFollowTheDrawableState() {
        int[][] states = {{android.R.attr.state_pressed}, {}};
        CircleColorDrawable drawable = new CircleColorDrawable()
                .setColor(new ColorStateList(states, new int[]{Color.RED, Color.BLUE}))
                .setStrokeColor(new ColorStateList(states, new int[]{Color.BLACK, Color.WHITE}))
                .setStrokeWidth(2);
        assertTrue(drawable.isStateful());
        assertEquals(Color.WHITE, drawOnce(drawable).getColor());

        assertTrue(drawable.setState(new int[]{android.R.attr.state_pressed}));
        assertEquals(Color.BLACK, drawOnce(drawable).getColor());
        assertEquals(Color.RED, drawable.mFillColor);
    }
}
