// Stand-in for the billing helper library com.don11995.billing (not served): the owned purchases.
package com.don11995.billing;

import java.util.HashMap;
import java.util.Map;

public class PurchaseInventory {
  private final Map<String, PurchaseData> purchases = new HashMap<>();

  PurchaseInventory(Map<String, PurchaseData> owned) {
    purchases.putAll(owned);
  }

  public boolean hasPurchase(String sku) {
    return purchases.containsKey(sku);
  }

  public PurchaseData getPurchase(String sku) {
    return purchases.get(sku);
  }
}
