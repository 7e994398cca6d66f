package com.cynolio.msg.fragment;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamInfo;

public class OffsetMessageFragment extends MessageFragment {
  private TeamInfo sessionConfig;

  public void setSessionConfig(TeamInfo config) {
    this.sessionConfig = config;
    // Reloads so the header offset is recomputed with the new config.
    readArguments();
  }

  private void readArguments() {
    reloadMessages();
  }

  @Override
  protected int messageListOffset() {
    // 40 dp when the config has bit 4 set; 0 while no config is set.
    return sessionConfig != null && sessionConfig.hasBit(4) ? DensityUtils.dpToPx(40.0f) : 0;
  }

  @Override
  public boolean canShowHeader(Message2 message) {
    return true;
  }
}
