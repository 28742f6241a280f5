// Stand-in for the billing helper library com.don11995.billing (not served): the outcome of a
// billing call. Called members only.
package com.don11995.billing;

public class BillingResult {
  public static final int OK = 0;
  public static final int BILLING_UNAVAILABLE = 3;

  private final int response;
  private final String message;

  public BillingResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return response == OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }
}
