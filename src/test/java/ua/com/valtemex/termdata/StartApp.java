/*
 * Resolves the launcher activity from the package's launch intent, so the manifest decides which
 * activity runs. It then sets that activity up, runs the services and prints the start label and
 * OK state. The decor view is drawn into an ARGB_8888 bitmap of its laid-out size and written as
 * PNG.
 */
package ua.com.valtemex.termdata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android starts it, under Robolectric (README: mvn test -Dtest=StartApp),
 * with the restaurant code of -Drest_code (default 1). Prints the start screen and saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = AppHost.start(System.getProperty("rest_code", "1"));
        // This is null when the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        AppHost.runServices();
        TextView label = activity.findViewById(R.id.lblStart_st);
        Button ok = activity.findViewById(R.id.btn_OK_st);
        System.out.println("Server:     " + MyAppl.globalServer + " (restaurant code " + MyAppl.restCode + ")");
        System.out.println("Start screen: " + label.getText());
        System.out.println("OK enabled: " + ok.isEnabled());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
