/*
 * Maps the app's six data-binding layouts to their generated binding classes, and
 * bindable-variable ids to their names. A view's tag string goes through getLayoutId to become a
 * layout resource ID. getDataBinder then switches on that ID to call the matching binding class's
 * bind with the view and component. An unknown tag yields 0, and an unknown layout ID yields null.
 * convertBrIdToString reads the InnerBrLookup table, whose order follows the BR constants.
 */
package android.databinding;

import android.view.View;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.databinding.CelebrityItemBinding;
import com.dorroro.oolapp.databinding.CommentBoxBinding;
import com.dorroro.oolapp.databinding.CommentItemBinding;
import com.dorroro.oolapp.databinding.PeopleItemBinding;
import com.dorroro.oolapp.databinding.PostCardviewBinding;
import com.dorroro.oolapp.databinding.PostMiniCardBinding;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 17;

    public DataBinderMapper() {
    }

    /**
     * Only the six listed layouts produce a binding. Any other layout ID, including the 0 that
     * getLayoutId returns for an unknown tag, falls through to null, so callers must check the
     * result.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        switch(layoutId) {
                case R.layout.celebrity_item: {
                    return CelebrityItemBinding.bind(view, bindingComponent);
                }
                case R.layout.comment_box: {
                    return CommentBoxBinding.bind(view, bindingComponent);
                }
                case R.layout.comment_item: {
                    return CommentItemBinding.bind(view, bindingComponent);
                }
                case R.layout.people_item: {
                    return PeopleItemBinding.bind(view, bindingComponent);
                }
                case R.layout.post_cardview: {
                    return PostCardviewBinding.bind(view, bindingComponent);
                }
                case R.layout.post_mini_card: {
                    return PostMiniCardBinding.bind(view, bindingComponent);
                }
        }
        return null;
    }

    /**
     * Returns null for every view array and layout ID, so none of these layouts is bound from
     * several root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
            int layoutId) {
        return null;
    }

    /**
     * A null tag returns 0 before hashCode is called. The switch on the hash code only narrows the
     * tag to one candidate, and equals then confirms it, because two different strings can share a
     * hash. Only the "_0" suffix is recognised: "layout/people_item_0" gives R.layout.people_item,
     * while "layout/people_item_1" breaks out of its case and returns 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch(code) {
            case -2066229361: {
                if(tag.equals("layout/people_item_0")) {
                    return R.layout.people_item;
                }
                break;
            }
            case -1939849545: {
                if(tag.equals("layout/comment_box_0")) {
                    return R.layout.comment_box;
                }
                break;
            }
            case 2137676864: {
                if(tag.equals("layout/post_cardview_0")) {
                    return R.layout.post_cardview;
                }
                break;
            }
            case -1324518363: {
                if(tag.equals("layout/celebrity_item_0")) {
                    return R.layout.celebrity_item;
                }
                break;
            }
            case -867638577: {
                if(tag.equals("layout/post_mini_card_0")) {
                    return R.layout.post_mini_card;
                }
                break;
            }
            case 198676841: {
                if(tag.equals("layout/comment_item_0")) {
                    return R.layout.comment_item;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * The bounds check keeps out-of-range ids from throwing. Id 2 gives "people", while -1 or 4
     * give null.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Entry positions must equal the BR constant values: _all 0, comment 1, people 2, post 3.
     * Reordering either side would return the wrong name.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all",
            "comment",
            "people",
            "post"};
    }
}
