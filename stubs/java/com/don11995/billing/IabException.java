// Stand-in for the billing helper library com.don11995.billing (not served). Called members only.
package com.don11995.billing;

public class IabException extends Exception {
  public IabException(BillingResult result) {
    super(result.getMessage());
  }
}
