package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.MainActivity;
import com.dalvirix.jiofi_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Stand-in for the phone that hosts the app: starts MainActivity under Robolectric, against the
 * router stand-in as the model given by -Dmodel (JMR540, M2S or JMR1140; none: no router answers),
 * lets the first probe finish, prints what the dashboard shows and saves target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String model = System.getProperty("model", "");
        RouterStub router = null;
        if (!model.isEmpty()) {
            router = new RouterStub();
            router.model = model;
            router.start();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.RL_No_Connection);
        TextView battery = activity.findViewById(R.id.TV_Battery);
        for (int i = 0; i < 300 && panel.getVisibility() != View.VISIBLE && battery.length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (panel.getVisibility() == View.VISIBLE) {
            System.out.println("Dashboard: no router found (Wi-Fi settings link shown)");
        } else {
            System.out.println("Dashboard: battery " + text(activity, R.id.TV_Battery) + ", signal " + text(activity, R.id.TV_Signal)
                    + ", devices " + text(activity, R.id.TV_Connection) + ", connected for " + text(activity, R.id.TV_Time));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/dashboard.png");
        if (router != null) router.stop();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }
}
