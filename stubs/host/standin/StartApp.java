/*
 * The start: runs the app here the way Android would. It starts the stand-in exchange, launches the
 * manifest's launcher activity (MainActivity) under Robolectric with the real BackGroundService
 * bound to it (Robolectric binds no service by itself: this does the host's part), runs the main
 * looper until the quotes list is filled, writes a picture of the screen to target/main-screen.png
 * and prints the rows the list shows. Run by the README's start command; not part of the app.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.services.BackGroundService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** What Android does for the app's bindService: hands it the real BackGroundService's binder. */
    public static void registerBackgroundService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BackGroundService.class);
        // Unlike Android, which creates a service only when a client binds, this creates it and
        // takes its binder at registration; every later bind for that component then gets this one
        // binder.
        IBinder binder = Robolectric.buildService(BackGroundService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackGroundService.class), binder);
    }

    /** Runs the main looper as real time passes until done holds; false if time ran out first. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Unlike a device, where the looper runs as the clock goes, each pass moves the
            // looper's clock ahead by 100 ms whatever real time went by, so delayed messages come
            // due here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of every TextView under a row, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Each row of a list as its adapter binds it, the texts joined. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(String.join("  ", texts(holder.itemView)));
        }
        return rows;
    }

    public static void writePicture(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        StandInExchange exchange = StandInExchange.start();
        try {
            registerBackgroundService();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.listview);
            int coins = exchange.coins().size();
            View status = activity.findViewById(R.id.error_view);
            // filled once a poll's status reached the list: the loading view is gone
            boolean filled = idleUntil(() -> status.getVisibility() != View.VISIBLE
                    && rows(list).size() >= coins && rows(list).get(0).contains("%"), 30000);
            writePicture(activity.getWindow().getDecorView(), "target/main-screen.png");
            for (String row : rows(list)) {
                System.out.println(row);
            }
            if (!filled) {
                throw new AssertionError("the quotes list was not filled from the stand-in");
            }
        } finally {
            exchange.stop();
        }
    }
}
