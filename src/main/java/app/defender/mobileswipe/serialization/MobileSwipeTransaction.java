/*
 * Pairs a CardSwipeData with an Activity so both can be passed on as one object; it only holds the
 * two references, which are null until set.
 */
package app.defender.mobileswipe.serialization;

import android.app.Activity;

import app.defender.mobileswipe.serialization.data.CardSwipeData;

public class MobileSwipeTransaction {
	private Activity activity;
	private CardSwipeData cardSwipeData;
	
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public CardSwipeData getCardSwipeData() {
		return cardSwipeData;
	}
	public void setCardSwipeData(CardSwipeData cardSwipeData) {
		this.cardSwipeData = cardSwipeData;
	}
}
