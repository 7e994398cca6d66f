package com.cynolio.msg.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.service.repo.MessageRepo;

public class BaseMessageFragment extends BaseFragment {
  private SessionViewModel sessionViewModel;
  private ContactViewModel chatViewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both come from getActivityViewModel and are set in onCreate.
    sessionViewModel = getActivityViewModel(SessionViewModel.class);
    chatViewModel = getActivityViewModel(ContactViewModel.class);
  }

  /**
   * Returns null before onCreate has run.
   */
  public SessionViewModel getSessionViewModel() {
    return sessionViewModel;
  }

  public ContactViewModel getChatViewModel() {
    return chatViewModel;
  }

  /**
   * Throws NullPointerException before onCreate has run.
   */
  public MessageRepo getMessageRepo() {
    return sessionViewModel.getMessageRepo();
  }

}
