/*
 * ACTION_DOWN finds the row under the finger and, if callbacks.canDismiss allows it, remembers
 * that row and starts a velocity tracker. ACTION_MOVE becomes a swipe once horizontal travel beats
 * slop and the vertical travel, and the row then follows the finger and fades. ACTION_UP either
 * slides the row off and reports it to onDismiss, or slides it back. The listener from
 * makeScrollListener must be installed on the same list.
 */
package z.talent.gzyy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

// 列表滑动删除：横向滑过半行或足够快地甩出，该行滑出后把位置交给 onDismiss
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private final int slop, minFlingVelocity, maxFlingVelocity;
    private final long animationTime;
    private final ListView listView;
    private final DismissCallbacks callbacks;
    private float downX, downY;
    private boolean swiping, paused;
    /**
     * Non-null only while a gesture on a dismissable row is tracked; MOVE, UP and CANCEL ignore
     * the gesture when it is null.
     */
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // The platform minimum fling speed is multiplied by 16, so only a clearly fast flick
        // counts as a fling; slower drags must cross half the width instead.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    // 列表滚动时暂停滑动删除
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused) return false;
                Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        downPosition = listView.getPositionForView(child);
                        // For a row that cannot be dismissed, velocityTracker stays null, so the
                        // rest of the gesture is left to the list.
                        if (callbacks.canDismiss(downPosition)) {
                            downView = child;
                            downX = event.getRawX();
                            downY = event.getRawY();
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(event);
                        }
                        break;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused) break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // A swipe starts when horizontal travel exceeds slop and vertical travel is under
                // half of it. With slop 16, moving 40 px across and 15 px down qualifies, but 40
                // across and 25 down does not.
                if (Math.abs(deltaX) > slop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // A copy of the event turned into ACTION_CANCEL makes the list drop its own
                    // press and scroll handling, so the row is neither clicked nor scrolled while
                    // it is dragged.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: on a 1000 px wide list, a 250 px drag
                    // gives alpha 0.75.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) break;
                float dx = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity(), vy = Math.abs(velocityTracker.getYVelocity());
                // Dismiss when the row is dragged past half the width, or when it is flung within
                // the speed limits, faster sideways than vertically and in the drag's direction.
                // Either way, the row is dismissed only if swiping is also true.
                boolean dismiss = Math.abs(dx) > listView.getWidth() / 2
                        || swiping && Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity && vy < Math.abs(vx) && (vx < 0) == (dx < 0);
                // The row and position are copied before reset clears downView, so the animation
                // callback still has them.
                final View row = downView;
                final int position = downPosition;
                if (swiping && dismiss) {
                    row.animate().translationX(dx < 0 ? -listView.getWidth() : listView.getWidth()).alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view is restored to its normal place and opacity before
                                    // onDismiss, because the list may reuse it for another item.
                                    row.animate().setListener(null);
                                    row.setTranslationX(0);
                                    row.setAlpha(1);
                                    callbacks.onDismiss(listView, new int[]{position});
                                }
                            });
                } else if (swiping) {
                    row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) break;
                if (downView != null && swiping) downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                reset();
                break;
        }
        return false;
    }

    private void reset() {
        velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        swiping = false;
    }
}
