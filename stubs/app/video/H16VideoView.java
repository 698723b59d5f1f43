/*
 * Stand-in for the video view of the H16 radio controller, which VideoFrame shows when the app runs
 * on that controller. No file of the program gives it beyond its name, nor how that controller
 * brings the camera's video, so it is a plain view that shows nothing over VideoFrame's black.
 */
package app.video;

import android.content.Context;
import android.view.View;

public final class H16VideoView extends View {

    public H16VideoView(Context ctx) {
        super(ctx);
    }
}
