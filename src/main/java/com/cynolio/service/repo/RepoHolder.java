/*
 * Owns one set of repositories that share a single lifecycle owner and service manager, and
 * rebuilds that set on each start. start first moves any previous owner to DESTROYED, which makes
 * LiveData drop observers bound to it. It then creates a fresh owner and all nine repositories,
 * and only afterwards marks the owner STARTED, so observers registered during construction all
 * become active together. destroy ends the current owner but leaves the repository references in
 * place.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.Lifecycle;

import com.cynolio.base.livedata.LifecycleOwnerBase;
import com.cynolio.service.session.ServiceManager;

public class RepoHolder {
    public RepoHolder(ServiceManager walletApi) {
        this.walletApi = walletApi;
    }

    /**
     * May be called again to reset everything. The old repositories' lifecycle-bound observers
     * stop receiving updates as soon as the old owner is DESTROYED, even before the fields are
     * overwritten.
     */
    public void start() {
        if (lifecycleRegistry != null) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        // create new registry
        lifecycleRegistry = new LifecycleOwnerBase();
        settingsRepo = new SettingsRepo(lifecycleRegistry, walletApi);
        userRepo = new UserRepo(lifecycleRegistry, walletApi);
        friendRepo = new FriendRepo(lifecycleRegistry, walletApi);
        miscRepo = new MiscRepo(lifecycleRegistry, walletApi);
        teamRepo = new TeamRepo(lifecycleRegistry, walletApi);
        messageRepo = new MessageRepo(lifecycleRegistry, walletApi);
        badgeRepo = new BadgeRepo(lifecycleRegistry, walletApi);
        addrBookRepo = new AddrBookRepo(lifecycleRegistry, walletApi);
        walletRepo = new WalletRepo(lifecycleRegistry, walletApi);
        // Set last so that observers registered inside the repository constructors stay inactive
        // until every repository exists. The wallet plugin's refresh observer is one such
        // observer.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    public final void destroy() {
        if (lifecycleRegistry != null)
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * Each getter returns null before the first start. After destroy, a getter still returns the
     * repository of the ended owner until start runs again.
     */
    public final SettingsRepo getSettingsRepo() {
        return settingsRepo;
    }

    public final FriendRepo getFriendRepo() {
        return friendRepo;
    }

    public final MiscRepo getMiscRepo() {
        return miscRepo;
    }

    public final TeamRepo getTeamRepo() {
        return teamRepo;
    }

    public final MessageRepo getMessageRepo() {
        return messageRepo;
    }

    public final UserRepo getUserRepo() {
        return userRepo;
    }

    public final BadgeRepo getBadgeRepo() {
        return badgeRepo;
    }

    public final AddrBookRepo getAddrBookRepo() {
        return addrBookRepo;
    }

    public final WalletRepo getWalletRepo() {
        return walletRepo;
    }

    private final ServiceManager walletApi;
    private LifecycleOwnerBase lifecycleRegistry;
    private SettingsRepo settingsRepo;
    private UserRepo userRepo;
    private FriendRepo friendRepo;
    private MiscRepo miscRepo;
    private TeamRepo teamRepo;
    private MessageRepo messageRepo;
    private BadgeRepo badgeRepo;
    private AddrBookRepo addrBookRepo;
    private WalletRepo walletRepo;
}
