/*
 * Runnable that inserts topTableView into topContentLayout at child index 2, so that layout needs
 * at least two children first.
 */
package app.review.ui;

public class ReviewViewAttacher implements Runnable {

    public final DetailFragment fragment;

    public ReviewViewAttacher(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.topContentLayout.addView(this.fragment.topTableView, 2);
    }
}
