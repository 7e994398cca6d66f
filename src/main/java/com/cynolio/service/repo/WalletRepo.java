/*
 * Exposes the wallet plugin for the configured pay channel, built once per repository from
 * ServerEnv's channel, the current user id and the inherited remote data source. The plugin
 * observes the lifecycle owner passed in, so a new channel or user takes effect only when a new
 * WalletRepo is built.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.ServerEnv;
import com.cynolio.service.session.ServiceManager;

public class WalletRepo extends IRepo {

    private final WalletPlugin walletPlugin;

    public WalletPlugin getPlugin() {
        return walletPlugin;
    }

    public WalletRepo(LifecycleOwner lifecycleOwner, ServiceManager service) {
        super(lifecycleOwner, service);
        ServerEnv.PayChannel channel = ServerEnv.getPayChannel();
        long userId = getCurrentUserId();
        walletPlugin = WalletPlugin.create(channel, lifecycleOwner, remoteDataSource, userId);
    }

    @Override
    public void release() {
        // nothing
    }

}
