/*
 * Base activity for paged lists, offering start, previous, next and end buttons plus a page label.
 * Subclasses call getViews after setting a layout that holds these ids, implement pagination to
 * load the requested page, and call checkPagination with the result counts to refresh the
 * controls. Each button sets paging to true before calling pagination, so further taps are ignored
 * until the subclass resets it. This class reads page but never changes it; the subclass keeps it
 * current.
 */
package ifs.ra.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;

public abstract class ListViewPaginationActivity extends BaseActivity {
	/**
	 * Current page, counted from 1; compared with page_count to enable the controls.
	 */
	int page = 1;
	private int page_count = 1;
	private TextView tvPage;
	private ImageButton btnStart, btnPrev, btnNext, btnEnd;
	abstract public void pagination(int index);
	/**
	 * Set by every button and never cleared here, so the subclass must reset it to false or all
	 * buttons stay inert.
	 */
	Boolean paging = false;
	
	public void getViews() {
		tvPage = (TextView) findViewById(R.id.tvPage);
		btnStart = (ImageButton) findViewById(R.id.btnStart);
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnEnd = (ImageButton) findViewById(R.id.btnEnd);
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!paging) {
					paging = true;
					// The start button requests index 0, while the end button requests page_count.
					pagination(0);
				}
			}
		});
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!paging) {
					paging = true;
					pagination(page - 1);
				}
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!paging) {
					paging = true;
					pagination(page + 1);
				}
			}
		});
		
		btnEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!paging) {
					paging = true;
					pagination(page_count);
				}
			}
		});
		
		// Controls start hidden; checkPagination shows them once more than 8 items exist.
		tvPage.setVisibility(View.GONE);
		btnPrev.setVisibility(View.GONE);
		btnStart.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		btnEnd.setVisibility(View.GONE);
	}
	
	public void checkPagination(int count, int page_size) {
		// 8 items per page; a partial last page counts as a page
		page_count = ((count - page_size) % 8 == 0 ? 0 : 1) + ((count - page_size) / 8);
		// Back controls work only past page 1, and forward controls only before the last page.
		btnPrev.setEnabled(page > 1);
		btnStart.setEnabled(page > 1);
		btnNext.setEnabled(page < page_count);
		btnEnd.setEnabled(page < page_count);
		
		// The tint follows the same conditions as setEnabled above, so the look matches the
		// clickable state.
		if (page > 1) {
			Theme.setImageButtonEnabled(this, btnStart, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
			Theme.setImageButtonEnabled(this, btnPrev, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		} else {
			Theme.setImageButtonEnabled(this, btnStart, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
			Theme.setImageButtonEnabled(this, btnPrev, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
		}
		
		if (page < page_count) {
			Theme.setImageButtonEnabled(this, btnNext, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
			Theme.setImageButtonEnabled(this, btnEnd, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		} else {
			Theme.setImageButtonEnabled(this, btnNext, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
			Theme.setImageButtonEnabled(this, btnEnd, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
		}
		
		// Visibility depends on count alone; with 8 or fewer items the bar is hidden whatever
		// page_count is.
		if (count <= 8) {
			tvPage.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
			btnStart.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			btnEnd.setVisibility(View.GONE);
		} else {
			tvPage.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnEnd.setVisibility(View.VISIBLE);
		}
		
		// The format string takes the current page first and the page total second.
		tvPage.setText(String.format(getString(R.string.title_paginacion_page), page, page_count));
	}
	
	/**
	 * Applies the enabled tint to all four buttons without calling setEnabled, so which buttons
	 * accept clicks is unchanged.
	 */
	public void setBrandColor() {
		Theme.setImageButtonEnabled(this, btnStart, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		Theme.setImageButtonEnabled(this, btnPrev, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		Theme.setImageButtonEnabled(this, btnNext, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		Theme.setImageButtonEnabled(this, btnEnd, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
	}
}
