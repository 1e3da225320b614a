/*
 * Full-screen card viewer. On create it opens the shared resource pack if needed, loads a close
 * sound into a SoundPool, decodes the background, and fills a ViewPager with one card page per
 * image name through CardListAdapter. The pager opens on a fixed page, and a delayed message is
 * then posted to a handler. Pause and resume pause and restart the pack's background music, and
 * Back returns to MainActivity.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.selrorel.engine.NSTActivity;
import net.selrorel.engine.frames.ProjectPack;

public class CardActivity extends FragmentActivity {

    private Context appContext;
    public ViewPager pager;

    CardListAdapter adapter;
    @SuppressWarnings("deprecation")
	private String[] pageImageNames = { "eng_giraffe_eng.png",
            "eng_gazelle.png", "eng_zebra_eng.png", "eng_lion_eng.png",
            "eng_wildebeest_eng.png", "eng_monkey_eng.png",
            "eng_gorilla_eng.png", "eng_buffalo_eng.png",
            "eng_wildpig_eng.png", "eng_crocodile_eng.png",
            "eng_turtle_eng.png", "eng_camel_eng.png", "eng_hyena_eng.png",
            "eng_1_cham_eng.png", "eng_mole_eng.png", "eng_ostrich_eng.png",
            "eng_rhino_eng.png", "eng_snake_eng.png", "eng_leopard_eng.png",
            "eng_eleph_eng.png", "eng_hippo_eng.png", "eng_seal_eng.png", "eng_peng_eng.png",
    };

    public int currentPage;
    Handler handler;

    SoundPool soundPool;

    boolean ready = false;
    int soundId = -1;

    public View.OnClickListener clickListener;

    public boolean paused = false;
    public boolean destroyed = false;
    public boolean finishing = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_card);

        // The pack is static and shared with the engine activity, so it is opened here only if no
        // earlier screen has opened it.
        if (NSTActivity.config == null) {
            NSTActivity.config = new ProjectPack(appContext);
            NSTActivity.config.open("safari.pln", "safari.pln", false);
        }

        // Up to five sounds can play at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);

        // The sound is packed in the archive, so it is written to a temp file for SoundPool to load
        byte[] data = NSTActivity.config.readEntry("card_close.wav");
        try {
            File temp = File.createTempFile("tmp", "wav");
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                fos.write(data);
            }
            FileInputStream fin = new FileInputStream(temp);
            // SoundPool loads from the file descriptor with the full file length. It keeps its own
            // copy of the descriptor, so the temp file is deleted once it is handed over.
            soundId = soundPool.load(fin.getFD(), 0, temp.length(), 1);
            soundPool
                    .setOnLoadCompleteListener(new SoundLoadListener(this));
            fin.close();
            temp.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

        clickListener = new CardToMainClickListener(this);

        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.cardMain);
        // The flag is added only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        byte[] background = NSTActivity.config.readEntry("ca_bg.png");

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and drops any alpha. inPurgeable lets
        // the system reclaim the pixel memory.
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = false;
        Bitmap bg = BitmapFactory.decodeByteArray(background, 0, background.length,
                opt);

        adapter = new CardListAdapter(getSupportFragmentManager());
        // setData must come before setAdapter, because the pager asks the adapter for getCount,
        // which reads the page names.
        adapter.setData(NSTActivity.config, pageImageNames);
        adapter.setClickListener(clickListener);

        pager = (ViewPager) findViewById(R.id.cardViewPager);
        pager.setAdapter(adapter);

        // With 23 names this is 23 - 1 - 12 = 10. Passing false moves there without a scroll
        // animation.
        currentPage = adapter.getCount() - 1 - 12;
        pager.setCurrentItem(currentPage, false);
        handler = new ScrollHandler(this);

        mainContainer.setBackgroundDrawable(new BitmapDrawable(bg));
        // Message 0 reaches the handler 200 ms later, after the pager has its adapter and starting
        // page.
        handler.sendEmptyMessageDelayed(0, 200);
    }

    public void onDestroy() {
        super.onDestroy();

        adapter = null;
        // After the sound pool is released, the window's view tree goes to the engine's
        // ViewRecycler, and a garbage collection is requested.
        soundPool.release();

        net.selrorel.engine.ViewRecycler.recycle(getWindow().getDecorView());
        System.gc();
    }

    @SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity on page 2 and closes this screen with no transition
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("pageNo", 2);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
            return true;
        }
        // Other keys return false without calling super, so they are reported as not handled.
        return false;
    }

    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void onPause() {
        super.onPause();
        paused = true;
        // bgmPlayer belongs to the shared pack, so the music pauses with this screen, and on
        // resume it restarts only if it is not already playing.
        if (NSTActivity.config.bgmPlayer != null)
            NSTActivity.config.bgmPlayer.pause();
    }

    public void onResume() {
        super.onResume();
        paused = false;
        if (NSTActivity.config.bgmPlayer != null) {
            if (!NSTActivity.config.bgmPlayer.isPlaying())
                NSTActivity.config.bgmPlayer.start();
        }
    }
}
