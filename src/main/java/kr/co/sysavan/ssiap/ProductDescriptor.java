package kr.co.sysavan.ssiap;

import java.util.Locale;

public class ProductDescriptor {

    /**
     * 마켓 패키지 명
     */
    public String packageName;

    /**
     * sku
     */
    public String sku;

    /**
     * 제품명
     */
    public String title;

    /**
     * 제품 정가
     */
    public String price;

    /**
     * Equal when the package and sku match ignoring case. Either field being null throws.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        if (!result && o != null && o instanceof ProductDescriptor) {
            ProductDescriptor other = (ProductDescriptor) o;
            result = packageName.equalsIgnoreCase(other.packageName) && sku.equalsIgnoreCase(other.sku);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The sku is hashed in lower case, since equals ignores case.
        return sku.toLowerCase(Locale.US).hashCode();
    }
}
