/*
 * Starts the opening circular reveal of the contact dialog's form, anchored at the owner
 * activity's FAB.
 */
package com.weltenix.smsshare2.support;

class DelayedRevealRunnable implements Runnable {
    final RevealOnShowListener owner;

    DelayedRevealRunnable(RevealOnShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.animateDialogReveal(owner.dialogView, owner.activity.mFab, true, null);
    }
}
