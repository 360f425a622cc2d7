package billing;

import java.io.Serializable;

/** The store product details that ChargeBean carries with a price (no member is read). */
public class SkuInfo implements Serializable {
}
