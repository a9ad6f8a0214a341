package app.transition;

import android.view.View;

/**
 * Moves a view to new bounds; subclasses may do it through faster paths.
 */
abstract class BaseBoundsTransition {

    public void setBounds(View view, int l, int t, int r, int b) {
        view.setLeft(l);
        view.setTop(t);
        view.setRight(r);
        view.setBottom(b);
    }
}
