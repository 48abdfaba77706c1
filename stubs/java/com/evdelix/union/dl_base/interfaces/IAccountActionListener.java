// Stand-in for the union framework's account listener, handed in by the host at login.
package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
    void onAccountLogout();
}
