// Stand-in for the billing helper library com.don11995.billing (not served): one owned purchase.
package com.don11995.billing;

public class PurchaseData {
  private final String originalJson;
  private final String signature;

  public PurchaseData(String originalJson, String signature) {
    this.originalJson = originalJson;
    this.signature = signature;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }
}
