/*
 * Supplies two strings through the LabeledItem title and subtitle: a key decrypted at call time
 * from an embedded hex string, and the name of a signature algorithm. getTitle passes the first
 * 800 characters of that string to decrypt, which runs StringCipher with the key from
 * SystemUtils.getLookupKey.
 */
package app.editor;

import com.ixlevia.photostudio.billing.utils.StringCipher;
import com.ixlevia.photostudio.utils.LabeledItem;
import com.ixlevia.photostudio.utils.SystemUtils;

public class BillingKeyProvider implements LabeledItem {

    /**
     * Any exception from the cipher or the key lookup becomes an empty string, so callers never
     * see a failure, only an empty title.
     */
    private String decrypt(String data) {
        try {
            return StringCipher.decrypt(SystemUtils.getLookupKey(), data);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getTitle() {
        String billingKey = "BA81EECB69CCD157F2467BD880892B475B42B135C4532885EBA009A15512CBF0F1B71DF66C4395F953AF1E50FFF550ECB26E6A7FFB89D1AFCA6CF5450C870A65A344B02197C7580E0E81C64802C43AED83942112B11F2C0A95BEFB7CDCE05A2A997DD5C1DF84B1EB2B7CC7B4C306C0341180708046C4037E62F94CB01E284B05F2C2740C0AAA9D342E9555985B4AB6160B1D47BE04621601A46616256ABA14C63AC11DD2EC40BB2341038E99EAF131AC02C16053BFAF5759CD37D79983B0EE9AA064FC77A2C37E0B81221B1CB87885E8377F675688AF6B8DB5607A59903D4839C1AB9B73A6D1CE5D70C2610B199250F581698B28BCDB37B3CB7FB779E96B93BC26D51AF94FCC60EB9C8BD55D59BC3BAB9F7A56427B6BF16F6FAA87EE7B7EC4E6EAC7BFCA23EFFF2953BB924061CB525DF4FFA226BE0C4187366BE493CE40096497B1764633D769C43565FF466456A8DD8A644C73CBDA8B59915782FB3929E17B6F66F86C5296B52433CF53AD1F5314BDE872F8A59C2D9B074A92876C45DC2D8B25429C395244B0C8846B053A33CD2062AA";
        // Only characters 0 to 799 are decrypted; anything after index 800 is not used.
        return decrypt(billingKey.substring(0, 800));
    }

    @Override
    public String getSubtitle() {
        return "SHA1withRSA";
    }
}
