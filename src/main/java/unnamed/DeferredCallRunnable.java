/*
 * Captures a holder and two flags when built, so that run() can later pass the holder's player,
 * read only at run time, and both flags to a static call.
 */
package unnamed;

public final class DeferredCallRunnable implements Runnable {
   public final PlayerHolder holder;
   public final boolean primaryFlag;
   public final boolean secondaryFlag;

   public DeferredCallRunnable(PlayerHolder holder, boolean primaryFlag, boolean secondaryFlag) {
      this.holder = holder;
      this.primaryFlag = primaryFlag;
      this.secondaryFlag = secondaryFlag;
   }

   @Override
   public final void run() {
      boolean secondaryFlag = this.secondaryFlag;
      w40.W(this.holder.player, this.primaryFlag, secondaryFlag);
   }
}
