package app.chat.state;

import androidx.lifecycle.Observer;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatViewModel;

import d.f.c_2;

import java.util.List;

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
                 List result = c_2.i(list);
                 viewModel.items.setValue(result);
             }

        }
    }
