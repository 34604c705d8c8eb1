/*
 * Shows a full-screen, swipeable gallery of photos whose ids arrive in the launching intent under
 * "photos", together with an "importador" id. Each id becomes one ImageFragment pointing at a
 * GetImage URL on the host from Globals, and all of them feed a single ImagePagerAdapter on the
 * ViewPager. Left and right arrow images step the pager, and the page-change listener hides each
 * arrow at its end of the list. Brand colours from Theme are reapplied on every resume to the
 * title bar, the close button, the arrows and every view tagged "horizontal_line".
 */
package ifs.ra.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.ImagePagerAdapter;
import ifs.ra.fragments.ImageFragment;

import java.util.ArrayList;

public class ImageSlider extends FragmentActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the window has already
		// been built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageslider);
		getViews();
		// getViews must run first: getBundle sets the adapter on viewPager and toggles ivRight,
		// both found there.
		getBundle();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Called before Globals.getvLanguage is read; super receives the context returned by
		// Utils.updateResources for that language, so getString later resolves in it.
		Globals.vLanguagePrefs(newBase);
		super.attachBaseContext(Utils.updateResources(newBase, Globals.getvLanguage()));
	}

	private TextView tvDialogTitle;
	private ImageView btnCloseDialog, btnlogo, ivLeft, ivRight;
	private RelativeLayout clDialogTitlebar;

	private void getViews() {
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnlogo = (ImageView) findViewById(R.id.btnlogo);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);

		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		// The pager opens on page 0, where there is nothing to the left.
		ivLeft.setVisibility(View.GONE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener below then updates both arrows for the new page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
		});
		ivRight = (ImageView) findViewById(R.id.ivRight);
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With three photos, page 0 hides the left arrow and page 2 (2 >= 3 - 1) hides the
				// right arrow; page 1 shows both.
				if (position == 0)
					ivLeft.setVisibility(View.GONE);
				else
					ivLeft.setVisibility(View.VISIBLE);
				// Reads fotos at call time, so it sees the list set later in getBundle.
				if (position >= fotos.size() - 1)
					ivRight.setVisibility(View.GONE);
				else
					ivRight.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		// Collected once here and recoloured in setBrandColor on each resume.
		hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.linearLayout1), "horizontal_line");
		tvDialogTitle.setText(getString(R.string.title_imagenes_desperfectos));

	}

	private ArrayList<String> fotos = new ArrayList<String>();

	private void getBundle() {

		Bundle b = getIntent().getExtras();

		// Ids are kept as strings and parsed with Integer.valueOf when each URL is built, so a
		// non-numeric entry throws NumberFormatException.
		fotos = b.getStringArrayList("photos");
		// Bundle.getLong returns 0 when the key is absent, which then goes into the URL as
		// importador=0.
		Long importerId = b.getLong("importador");

		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());

		for (int i = 0; i < fotos.size(); i++) {

			// Every image is requested 1000 wide, with the validation key from Globals; the photo
			// id fills the first placeholder.
			String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=ofertas&id=%s&width=%d&validation_key=%s&importador=%d", Integer.valueOf(fotos.get(i)), 1000, Globals.getvValidation_key(), importerId);
			adapter.addFragment(ImageFragment.newInstance(url));

		}
		viewPager.setAdapter(adapter);
		// The page listener is not fired for the initial page, so the right arrow is set here:
		// shown only when there are at least two photos.
		if (fotos.size() > 1) {
			ivRight.setVisibility(View.VISIBLE);
		} else {
			ivRight.setVisibility(View.GONE);
		}
	}

	private ArrayList<View> hlviews;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so every view used in setBrandColor already exists.
		setBrandColor();
	}

	private void setBrandColor() {
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());

		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		for (View v : hlviews) {
			v.setBackgroundColor(Theme.getBrandColor());
		}

		Theme.setImageViewEnabled(this, ivLeft, true);
		Theme.setImageViewEnabled(this, ivRight, true);
	}
}
