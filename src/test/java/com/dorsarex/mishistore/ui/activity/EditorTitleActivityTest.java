/*
 * Drives EditorTitleActivity, which edits the ordered list of menu titles saved under
 * "selectTitle". The tall h2000dp screen lets both grids lay out every item as a child, so
 * getChildAt can reach each one. The first test removes a title, adds one from the unselected grid
 * and drags the first title to third place. It then checks the saved order and the reset menu
 * selection after going back. The second test checks that the only remaining title is not removed.
 */
package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.widget.DragGridView;
import com.dorsarex.mishistore.utils.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EditorTitleActivityTest {

	/**
	 * Builds a touch event at the centre of the given child in the grid's coordinates, with down
	 * time and event time both set to now.
	 */
	private static MotionEvent touch(int action, View at) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
	}

	@Test
	public void removesAddsAndDragsTitlesThenSavesThemOnTheWayBack() {
		SharePrefUtil.saveListToSp("selectTitle", Arrays.asList(14, 1, 4, 6));
		SharePrefUtil.saveInt(RuntimeEnvironment.getApplication(), "currentMenuSelect", 4);
		EditorTitleActivity activity = Robolectric.buildActivity(EditorTitleActivity.class).setup().get();
		DragGridView selected = activity.findViewById(R.id.dgv_select_gridview);
		GridView unselected = activity.findViewById(R.id.gv_unselect_gridview);
		// Idling runs the posted layout and adapter work, so the grids have children before they
		// are clicked.
		shadowOf(Looper.getMainLooper()).idle();

		selected.performItemClick(selected.getChildAt(1), 1, 1);        // remove 1
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, unselected.getAdapter().getCount());             // 2 3 5 8 9 10 12 and 1
		unselected.getChildAt(0).findViewById(R.id.item_text).performClick(); // add 2
		shadowOf(Looper.getMainLooper()).idle();

		// long press 14 and drag it over the third title: 4 6 14 2
		selected.getOnItemLongClickListener().onItemLongClick(selected, selected.getChildAt(0), 0, 0);
		// The long press goes straight to the listener. The move then carries the dragged title
		// over child 2, and the up drops it there.
		selected.onTouchEvent(touch(MotionEvent.ACTION_MOVE, selected.getChildAt(2)));
		selected.onTouchEvent(touch(MotionEvent.ACTION_UP, selected.getChildAt(2)));
		shadowOf(Looper.getMainLooper()).idle();
		// The cell at the drop point is visible again once the drag ends.
		assertEquals(View.VISIBLE, selected.getChildAt(2).getVisibility());

		activity.findViewById(R.id.left_but).performClick();
		assertEquals(Arrays.asList(4, 6, 14, 2), SharePrefUtil.getListFromSp("selectTitle"));
		// The saved menu selection, 4 before editing, is reset to 0 when the titles are saved.
		assertEquals(0, SharePrefUtil.getInt(RuntimeEnvironment.getApplication(), "currentMenuSelect", -1));
		// Going back from the editor opens EmployeeInfoActivity.
		startNext(EmployeeInfoActivity.class);
	}

	@Test
	public void keepsTheLastTitle() {
		SharePrefUtil.saveListToSp("selectTitle", Arrays.asList(9));
		EditorTitleActivity activity = Robolectric.buildActivity(EditorTitleActivity.class).setup().get();
		DragGridView selected = activity.findViewById(R.id.dgv_select_gridview);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking 9, the only selected title, would remove it, yet after back the saved list
		// still holds 9.
		selected.performItemClick(selected.getChildAt(0), 0, 0);
		activity.onBackPressed();
		assertEquals(Arrays.asList(9), SharePrefUtil.getListFromSp("selectTitle"));
	}
}
