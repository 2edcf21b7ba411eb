/*
 * A View that plays a decoded Movie animation by redrawing itself continuously, picking each frame
 * from the time elapsed since its first draw. setResource loads the animation; until that
 * succeeds, onDraw draws nothing of its own.
 */
package com.torbenix.fenvevio.loading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LoadingMovie extends View {

    private static final String TAG = "LoadingView";

    private Movie mMovie;

    /**
     * Uptime in milliseconds of the first draw; zero means playback has not started.
     */
    private long movieStart;

    public LoadingMovie(Context context) {
        super(context);
    }

    public void setResource(int resId) {
        // try-with-resources closes the stream after decoding; an IOException here comes from that
        // close.
        try (InputStream stream = getContext().getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(stream);
            invalidate();
        } catch(Resources.NotFoundException e) {
            Log.e(TAG, "loading resource decode fail");
            e.printStackTrace();
        } catch(IOException e) {
            Log.e(TAG, "loading resource close fail");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) { // first time
                movieStart = now;
            }
            int duration = mMovie.duration();
            // Loops the animation: with a 1000 ms duration, 2500 ms after start gives frame time
            // 500; a zero duration pins it to the first frame.
            int relTime = duration > 0 ? (int)((now - movieStart) % duration) : 0;
            mMovie.setTime(relTime);
            mMovie.draw(canvas, 10, 10);
            // Asking for another draw every frame keeps the animation running for as long as the
            // view is drawn.
            invalidate();
        }
    }

}
