/*
 * Observer that copies each non-null list it receives into a new mutable list and sets that list
 * as the view model's items value. A null value is ignored and leaves items unchanged.
 */
package app.chat.state;

import androidx.lifecycle.Observer;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatViewModel;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListObserver implements Observer {
        public final GroupChatViewModel viewModel;

         public ListObserver(GroupChatViewModel viewModel) {
            this.viewModel = viewModel;
        }

         @Override
        public final void onChanged(Object value) {
             GroupChatViewModel viewModel = this.viewModel;
             List list = (List) value;
             if (list != null) {
                 List result = CollectionsKt.toMutableList(list);
                 viewModel.items.setValue(result);
             }

        }
    }
