// Stand-in for the billing helper library com.don11995.billing (not served): one owned purchase.
package com.don11995.billing;

public class PurchaseData {
  private final String sku;
  private final String originalJson;
  private final String signature;

  public PurchaseData(String sku, String originalJson, String signature) {
    this.sku = sku;
    this.originalJson = originalJson;
    this.signature = signature;
  }

  public String getSku() {
    return sku;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }
}
