/*
 * Draws each pager page's weather animations behind a ViewPager and cross-fades between the two
 * pages during a swipe. Index i of pageAnims holds the animations for pager page i, and insertPage
 * fills it. The pager callbacks store scroll values that onDraw reads: when idle only the current
 * page is drawn, and while scrolling the outgoing page fades out as the incoming one fades in.
 * When a swipe settles on a new page, that page's animations start and its neighbours' stop.
 * setViewPager must be called before any scroll-state callback or syncCurrentPage, because both
 * read the pager.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.weather.animation.WeatherAnimation;

import java.util.ArrayList;
import java.util.List;

public class WeatherAnimView extends View implements ViewPager.OnPageChangeListener {
	/**
	 * Index i holds the animation list for pager page i. An entry may be null, and every loop here
	 * skips it.
	 */
	private List<List<WeatherAnimation>> pageAnims = new ArrayList<List<WeatherAnimation>>();
	private int currentPage;
	private int nextPage;
	/**
	 * Set by onPageScrolled: the page on the left of the swipe, and how far (0 to 1) the swipe has
	 * moved toward the page after it.
	 */
	private int scrollPosition;
	private float pageOffset;
	private float verticalAlpha = 1.0f;
	/**
	 * Holds the last state from onPageScrollStateChanged. Its start value of 0 equals
	 * ViewPager.SCROLL_STATE_IDLE, so a new view draws as idle.
	 */
	private int scrollState = 0;
	private ViewPager pager;

	public WeatherAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherAnimView(Context context) {
		this(context, null);
	}

	public WeatherAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageAnims.size() == 0) {
			return;
		}
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			drawCurrent(canvas);
		} else {
			drawScrolling(canvas);
		}
	}

	private void drawScrolling(Canvas canvas) {
		List<WeatherAnimation> animations;
		List<WeatherAnimation> animations1 = null;
		//draw scrollPosition and nextPosition
		animations = (nextPage < pageAnims.size()) ? animations = pageAnims.get(nextPage) : null;
		int index = scrollPosition;
		if (index < pageAnims.size()) {
			animations1 = pageAnims.get(index);
		}
		// Example: pos 2 with offset 0.25 draws page 3 at alpha 0.25 and page 2 at 0.75. The
		// verticalAlpha factor applies only to whichever of the two pages is still currentPage.
		if (animations != null) {
			for (WeatherAnimation animation : animations) {
				float alpha = pageOffset;
				if (nextPage == currentPage && animation.isVertical()) {
					alpha *= verticalAlpha;
				}

				animation.setAlpha(alpha);
				animation.draw(canvas);
			}
		}
		if (animations1 != null) {
			for (WeatherAnimation animation : animations1) {
				float alpha = 1.0f - pageOffset;
				if (index == currentPage && animation.isVertical()) {
					alpha *= verticalAlpha;
				}
				animation.setAlpha(alpha);
				animation.draw(canvas);
			}
		}
	}

	private void drawCurrent(Canvas canvas) {
		if (currentPage >= pageAnims.size()) {
			return ;
		}
		List<WeatherAnimation> animations = pageAnims.get(currentPage);
		if (animations == null) {
			return;
		}
		for (WeatherAnimation animation : animations) {
			if (animation.isVertical()) { //垂直类型需要设置alpha
				animation.setAlpha(verticalAlpha);
			}
			animation.draw(canvas);
		}
	}

	public void insertPage(int position, List<WeatherAnimation> gl) {
		// A position past the end is clamped so the list is appended instead of throwing.
		position = position > pageAnims.size() ? pageAnims.size() : position;
		pageAnims.add(position, gl);
	}

	public List<WeatherAnimation> getCurrentAnimStrategy() {
		if (currentPage < pageAnims.size()) {
			return pageAnims.get(currentPage);
		}
		return null;
	}

	public void clearAnimations() {
		pageAnims.clear();
	}
	public void stopAnimations() {
		for (List<WeatherAnimation> animations : pageAnims) {
			if (animations != null) {
				for (WeatherAnimation animation : animations) {
					animation.stop();
				}
			}
		}
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		this.pager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
	}

	public void setVerticalAlpha(float alpha) {
		verticalAlpha = alpha;
	}

	@Override
	public void onPageScrolled(int pos, float offset, int offsetPixels) {
		float position = pos + offset;
		// The offset is below 1, so flooring pos + offset makes scrollPosition equal pos and
		// nextPage equal pos + 1.
		nextPage = (int)(1 + position);
		scrollPosition = (int) position;
		pageOffset = offset;
		invalidate();
	}

	@Override
	public void onPageSelected(int pos) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Resets the vertical fade when the swipe ends, so the settled page draws its vertical
			// animations fully opaque.
			verticalAlpha = 1.0f;
			// Animations restart only when the settled page differs, so a swipe that snaps back
			// leaves them running.
			if (currentPage != pager.getCurrentItem()) {
				currentPage = pager.getCurrentItem();
				updateVisiblePages(currentPage);
			}
		}
	}

	public void syncCurrentPage() {
		currentPage = pager.getCurrentItem();
		updateVisiblePages(currentPage);
	}

	// Starts the animations of the given page and stops those of its neighbours.
	private void updateVisiblePages(int page) {
		if (pageAnims.size() == 0 || page > pageAnims.size()) {
			return;
		}
		// A page equal to the list size has no animations, so the view only redraws and the
		// previous page's animations are stopped.
		if (page == pageAnims.size()) {
			invalidate();
		}

		if (page < pageAnims.size()) {
			List<WeatherAnimation> animations = pageAnims.get(page);
			if (animations != null) {
				for (WeatherAnimation animation : animations) {
					animation.start();
				}
			}
			int nextPage = page + 1;
			if (nextPage < pageAnims.size()) {
				List<WeatherAnimation> ga = pageAnims.get(nextPage);
				if (ga != null) {
					for (WeatherAnimation animation : ga) {
						animation.stop();
					}
				}
			}
		}
		int prevPage = page - 1;
		if (prevPage >= 0) {
			List<WeatherAnimation> ga = pageAnims.get(prevPage);
			if (ga != null) {
				for (WeatherAnimation animation : ga) {
					animation.stop();
				}
			}
		}
	}

}
