/*
 * One card page. newInstance builds it with its bitmaps and sound bytes. onCreate reads the screen
 * size and derives a single scale from a 1280x720 design, and onCreateView uses that scale to size
 * the card image and an exit button. Tapping the card goes to SoundPlayClickListener with this
 * fragment, and the exit button uses the click listener passed down by the adapter. onCreate must
 * run before onCreateView, since the layout sizes read the scale it sets.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CardFragment extends Fragment {
    private int pageIndex;
    private Bitmap pageImage;
    private Bitmap exitImage;

    private Context context;
    private View.OnClickListener clickListener;
    private int screenWidth;
    private int screenHeight;
    private double scaleX;
    private double scaleY;
    byte[] soundBytes;
    public static CardFragment newInstance(int pageIndex, Bitmap pageImage,
            Bitmap exitImage, byte[] soundBytes) {
        // The values are kept only in fields, not in an arguments Bundle, so a fragment the system
        // recreates starts without them.
        CardFragment f = new CardFragment();
        f.pageImage = pageImage;
        f.pageIndex = pageIndex;
        f.exitImage = exitImage;
        f.soundBytes = soundBytes;
        return f;
    }

    // Fits the 1280x720 layout to the screen with one scale for both axes
    public void computeScale() {
        double rx = screenWidth / 1280d;
        double ry = screenHeight / 720d;

        // Screens wider than 16:9 scale by height so the card fits vertically. Otherwise width
        // decides. For example, 1920x1080 gives 1.5 on both axes.
        if (rx / ry > 1d) {
            scaleX = ry;
            scaleY = ry;
        } else {
            scaleX = rx;
            scaleY = rx;
        }
    }

    public void setClickListener(View.OnClickListener cl) {
        this.clickListener = cl;
    }

    public void onCreate(Bundle b) {
    	super.onCreate(b);
        context = getActivity().getApplicationContext();

        Display d = getActivity().getWindowManager().getDefaultDisplay();

        // Sizes are in pixels and are read only once, when the fragment is created.
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        computeScale();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tong_card_main,
                null, true);
        ImageView iv = (ImageView) root.findViewById(R.id.cardImage);
        // Example: at scale 1.5 the card view is 1920x1080, with padding of 75 on the sides and 30
        // at top and bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (1280 * scaleX),
                (int) (720 * scaleY));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(lp);

        iv.setImageBitmap(pageImage);
        // The system click sound is turned off on both views.
        iv.setSoundEffectsEnabled(false);
        iv.setPadding((int) (50 * scaleX), (int) (20 * scaleX),
                (int) (50 * scaleX), (int) (20 * scaleX));
        iv.setOnClickListener(new SoundPlayClickListener(this));

        ImageView exitView = (ImageView) root.findViewById(R.id.cardExit);
        // The 90x90 design-pixel exit button is aligned to the card image's top right edge and
        // pushed inward by its margins. At scale 1.5 it is 135 px, with a top margin of 67 and a
        // right margin of 277.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)( 90 * scaleX),(int)( 90 * scaleY));
        lp2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cardImage);
        lp2.addRule(RelativeLayout.ALIGN_TOP, R.id.cardImage);
        // On exactly 1024x768, rx is 0.8 and ry is about 1.067, so the scale is 0.8 and these
        // margins come to 40 at the top and 152 at the right.
        if (screenHeight == 768 && screenWidth ==1024) {
        	lp2.setMargins(0, (int) (50 * scaleX), (int) (190 * scaleY), 0);
        } else {
            lp2.setMargins(0, (int) (45 * scaleX), (int) (185 * scaleY), 0);
        }

        exitView.setLayoutParams(lp2);

        exitView.setImageBitmap(exitImage);
        exitView.setSoundEffectsEnabled(false);
        exitView.setOnClickListener(clickListener);

        return root;
    }
}
