/*
 * Holds a store user id and marketplace fixed at construction, plus a status and last error code
 * that can be changed later.
 */
package jp.co.oblato.monsterstrike.amazon;

public class UserIapData {
  private final String userId;
  private final String marketplace;

  /**
   * volatile so that a write from one thread is visible to reads on another.
   */
  private volatile int status = 0;
  private volatile int lastErrorCode = 0;

  public UserIapData(String userId, String marketplace) {
    this.userId = userId;
    this.marketplace = marketplace;
  }

  public String getUserId() {
    return userId;
  }

  public void setLastErrorCode(int lastErrorCode) {
    this.lastErrorCode = lastErrorCode;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
