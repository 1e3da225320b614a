/*
 * Supplies CardFragment pages to a ViewPager, one per page image name. setData gives it the shared
 * resource pack and the names. For each position, getItem builds a new fragment: it converts the
 * image and sound names to the pack's language, reads them and the shared exit icon from the pack,
 * and decodes the bitmaps. Page and sound names are paired by index, so both arrays must keep the
 * same order, and the sound list must be at least as long as the page list.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.nio.charset.Charset;

import net.selrorel.engine.frames.ProjectPack;

public class CardListAdapter extends FragmentPagerAdapter {
	    public View.OnClickListener clickListener;
	    /**
	     * Must be set through setData before toLocale or createPage runs.
	     */
	    public ProjectPack resources = null;
	    private String[] pageNames = null;
	    @SuppressWarnings("deprecation")
		private String[] soundNames = { "eng_slide1_giraffe_ment.wav",
	            "eng_slide2_gazelle_ment.wav", "eng_slide2_zebra_ment.wav",
	            "eng_slide3_lion_ment.wav", "eng_slide3_wildebeest_ment.wav",
	            "eng_slide4_monkey_ment.wav", "eng_slide4_gorilla_ment.wav",
	            "eng_slide5_buffalo_ment.wav", "eng_slide5_wildpig_ment.wav",
	            "eng_slide6_crocodile_ment.wav", "eng_slide6_turtle_ment.wav",
	            "eng_card_camel_eng.wav", "eng_card_hyena_eng.wav",
	            "eng_slide7_chameleon_ment.wav", "eng_slide7_mole_ment.wav",
	            "eng_slide8_ostrich_ment.wav", "eng_slide8_rhino_ment.wav",
	            "eng_slide9_snake_ment.wav", "eng_slide9_leopard_ment.wav",
	            "eng_slide10_elephant_ment.wav", "eng_slide10_hippopotamus_ment.wav",
	            "eng_slide11_seal_ment.wav","eng_slide11_penguin_ment.wav",
	    };

	    public CardListAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    // Swaps the language prefix of a resource name to the current language
	    @SuppressWarnings("deprecation")
		public String toLocale(String name) {
	        String language = this.resources.language;
	        String UTF8FileName = null;
	        String temp = name;

	        // Only these four codes change a name, and only the first occurrence of a prefix the
	        // name starts with; any other language leaves it as it is. Example: with kor,
	        // eng_zebra_eng.png becomes kor_zebra_eng.png and the trailing eng stays.
	        if (language.equals("kor")) {
	            if (temp.startsWith("eng")) {
	                temp = temp.replaceFirst("eng", "kor");
	            }
	        } else if (language.equals("eng")) {
	            if (temp.startsWith("kor")) {
	                temp = temp.replaceFirst("kor", "eng");
	            }
	        } else if (language.equals("en")) {
	            if (temp.startsWith("kr")) {
	                temp = temp.replaceFirst("kr", "en");
	            }
	        } else if (language.equals("kr")) {
	            // The eng check stops names for the three-letter code from being changed: eng_x
	            // would otherwise become krg_x.
	            if (temp.startsWith("en") && !temp.startsWith("eng")) {
	                temp = temp.replaceFirst("en", "kr");
	            }
	        }

	        // Encoding to UTF-8 and decoding back gives the same text for any string without
	        // unpaired surrogates.
	        byte[] oldFilenameByte = temp.getBytes(Charset.forName("UTF-8"));

	        UTF8FileName = new String(oldFilenameByte,
	                Charset.forName("UTF-8"));

	        return UTF8FileName;
	    }

	    public CardFragment createPage(int pos) {
	        CardFragment result = null;
	        // Without setData there are no names, and the method returns null.
	        if (pageNames == null)
	        {
	          result = null;	        
	        }else{
	        	String fName = toLocale(pageNames[pos]);
	        	String sName = toLocale(soundNames[pos]);

	        	byte[] pageBytes = this.resources.readEntry(fName);
	        	// The exit icon is read and decoded again for every page, so each fragment holds
	        	// its own copy.
	        	byte[] exitBytes = this.resources.readEntry("x_icon.png");
	        	byte[] soundBytes = this.resources.readEntry(sName);

	        	BitmapFactory.Options opt = new BitmapFactory.Options();
	        	opt.inJustDecodeBounds = false;
	        	opt.inPurgeable = false;
	        	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        	// A sample size of 2 halves each dimension. A 1280x720 image decodes to 640x360 at
	        	// 4 bytes per pixel, about 0.9 MB, a quarter of full size. The same options apply
	        	// to the exit icon.
	        	opt.inSampleSize = 2;
	        	opt.inDither = false;

	        	Bitmap pageBitmap = BitmapFactory.decodeByteArray(pageBytes, 0, pageBytes.length,
	        			opt);
	        	Bitmap exitBitmap = BitmapFactory.decodeByteArray(exitBytes, 0, exitBytes.length,
	        			opt);
	        	CardFragment f = CardFragment.newInstance(pos,
	        			pageBitmap, exitBitmap, soundBytes);
	        	f.setClickListener(this.clickListener);
	        	result = f;
	        }
	        return result;
	    }

	    public void setClickListener(View.OnClickListener clickListener) {
	        this.clickListener = clickListener;
	    }

	    public void setData(ProjectPack resources, String[] pageNames) {
	        this.resources = resources;
	        this.pageNames = pageNames;
	    }

	    public int getCount() {
	        // Throws if setData has not run, since the names array is still null.
	        return this.pageNames.length;
	    }

	    public Fragment getItem(int pos) {
	        // Every call decodes fresh bitmaps; FragmentPagerAdapter calls getItem only when its
	        // fragment manager holds no fragment for that position.
	        return this.createPage(pos);
	    }

	    // POSITION_NONE, so pages are always recreated
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
}
