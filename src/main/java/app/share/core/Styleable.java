package app.share.core;

import com.brivanix.zapyago.R;

/**
 * The attribute arrays that the custom views read; each index is the one the view reads.
 */
public final class Styleable {
    public static final int[] TitleView = R.styleable.TitleView;
    public static final int[] DmStringsView = R.styleable.DmStringsView;
    public static final int[] SelectView = R.styleable.SelectView;
    public static final int[] EmptyView = R.styleable.EmptyView;
    public static final int[] Fab = R.styleable.Fab;
    public static final int[] PraiseListView = R.styleable.PraiseListView;

    private Styleable() {
    }
}
