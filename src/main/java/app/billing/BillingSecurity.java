package app.billing;

import android.util.Base64;
import android.util.Log;

import billing.ProductQuery;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// The donation products and the check that a purchase was signed by Google Play.
public final class BillingSecurity {

    // One-time products; each is consumed after the purchase, so it can be bought again.
    public static final String[] productIds = {"donate_1", "donate_2"};
    // Subscriptions: none.
    public static final String[] noProductIds = {};

    // Google Play's public key for the app (X.509, Base64).
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqDFVOwm/PmxeoNzkuamHvSL8j/GhgFbtZRhSp7Lv7u7MIfFVyLjsiTUCOs3ZJ5OoDInb2/H5LpTGfxRZJc9SyJKXEKCQMbEPOasO7BK5C4v0QlHAFbkPv2AlnmVAsfyItl6HrKsI1tB4DGz8DFFZ5jkYy5zstvObBdPkP8SF8XkELiD7/qzT3oJGXFoPoBqDXgVXO2/H6mwKuih4Ilh75WcpPHxA0y6eOgYKeiZKzhMLABzXNk5whA6Xp4Xj/4uF6QQClAulVUtLwj+OA1vhfJlsAXY46XqNehDjgqFZlJ//vUGlf2DoEauspxuF9hWq5yCgzn2+ozyTKzMG93l+nQIDAQAB";

    // The products of one type ("inapp" or "subs") for a product details query.
    public static ArrayList buildProductList(String productType) {
        String[] ids = "inapp".equals(productType) ? productIds : noProductIds;
        ArrayList products = new ArrayList();
        for (String id : ids) {
            products.add(new ProductQuery.Product(id, productType));
        }
        return products;
    }

    public static PublicKey getPublicKey() throws IOException {
        try {
            byte[] encodedKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    // True only when signature is a valid SHA1withRSA signature of signedData under publicKey.
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes());
            if (verifier.verify(signatureBytes)) {
                return true;
            }
            Log.d("IABUtil/Security", "Signature verification failed.");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException | InvalidKeyException | SignatureException e) {
            Log.d("IABUtil/Security", "Signature verification failed: " + e);
        }
        return false;
    }
}
