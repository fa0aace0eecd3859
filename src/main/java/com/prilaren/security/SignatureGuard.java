package com.prilaren.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignatureGuard {

  private static final Collection<String> allowedSignatures = new ArrayList<String>(10);

  static {
    allowedSignatures.add("eNKBXU2Mb8D89sxLHKEbThXrz/8=");
    allowedSignatures.add("CLPtLXy6JBLxX7PJN5DjX5v/Pso=");

    // Thrown during class initialisation, this surfaces as ExceptionInInitializerError, and later
    // uses of the class in the same process fail too.
    if (Debug.isDebuggerConnected()) {
      throw new RuntimeException();
    }
  }

  public static String encrypt(Context ctx, String raw) {
    verify(ctx);
    return null != raw ? AesHelper.getInstance().encrypt(raw) : null;
  }

  private static void verify(Context ctx) {
    checkDebuggable(ctx);
    checkSignature(ctx);
  }

  public static void enforce(Context ctx, boolean enforceExceptionChecks) {
    if (enforceExceptionChecks) {
      // Null inputs skip the cipher, so these calls only perform the checks.
      encrypt(ctx, null);
      decrypt(ctx, null);
    }
  }

  public static String decrypt(Context ctx, String securePayload) {
    verify(ctx);
    return null != securePayload ? AesHelper.getInstance().decrypt(securePayload) : null;
  }

  // Kills the process when the app is built as debuggable
  private static void checkDebuggable(Context ctx) {
    // A null context skips this check, just as it skips the signature check.
    if (null != ctx && 0 != (ctx.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
  }

  // Kills the process when the signing certificate hash is not in the allowed list
  private static void checkSignature(Context ctx) {
    if (null != ctx) {
      // If the hash cannot be computed it is null, which the list does not contain, so the process
      // is killed.
      final String code = computeSignatureHash(ctx);

      if (!allowedSignatures.contains(code)) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
      }
    }
  }

  private static String computeSignatureHash(Context ctx) {
    if (null != ctx) {
      try {
        Context context = ctx.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

        String enc = null;
        MessageDigest md = MessageDigest.getInstance("SHA");
        // Only the first certificate is hashed; "SHA" names SHA-1.
        md.update(packageInfo.signatures[0].toByteArray());
        // Base64.DEFAULT ends its output with a newline, which trim removes so the hash matches
        // the stored entries.
        enc = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        return enc.trim();

      } catch (PackageManager.NameNotFoundException ex) {
        ex.printStackTrace();
      } catch (NoSuchAlgorithmException ex) {
        ex.printStackTrace();
      }
    }
    return null;
  }

  protected static class AesHelper {
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private String charset = "UTF-8";

    private static AesHelper instance;

    private AesHelper() {}

    public static AesHelper getInstance() {
      if (null == instance) {
        instance = new AesHelper();
        instance.init("AES", "REPLACE_WITH_KEY", "UTF-8");
      }

      return instance;
    }

    private String toHex(byte[] array) {
      StringBuilder sb = null;

      if (null != array) {
        sb = new StringBuilder();

        for (int i = 0; i < array.length; ++i) {
          // Masking with 0xFF maps a negative byte to 0..255, which avoids a sign-extended string.
          // For example, byte -1 gives "ff", shown as "FF", and byte 10 gives "a", padded to "0A".
          String hex = Integer.toHexString(array[i] & 0xFF);

          if (1 == hex.length()) {
            hex = "0" + hex;
          }

          sb.append(hex.toUpperCase(Locale.ENGLISH));
        }
      }
      return null != sb ? sb.toString() : null;
    }

    private void init(String method, String key, String charset) {
      configure(method, key, charset);
    }

    private void configure(String method, String key, String charset) {
      try {
        if ("AES".equalsIgnoreCase(method)) {
          // Both branches build the same key and cipher, and the key bytes use the charset field.
          // AES accepts only 16, 24 or 32-byte keys; any other length makes cipher.init throw, so
          // encrypt and decrypt return their input.
          keySpec = new SecretKeySpec(key.getBytes(this.charset), "AES");
          cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        } else {
          keySpec = new SecretKeySpec(key.getBytes(this.charset), "AES");
          cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private String insertDashes(String raw) {
      /**
       * INPUT  : 00112233445566778899AABBCCDDEEFF
       *
       * OUTPUT : 00-11-22-33-44-55-66-77-88-99-AA-BB-CC-DD-EE-FF
       */
      StringBuilder sb = null;

      if (null != raw) {
        sb = new StringBuilder();
        // The loop stops before the last pair, which is appended after it, so no dash trails:
        // "0A1B" becomes "0A-" then "0A-1B". Ciphertext is at least one 16-byte block, so input
        // from encrypt always has 32 or more characters.
        for (int i = 0; i + 2 < raw.length(); i += 2) {
          sb.append(raw.substring(i, i + 2));
          sb.append("-");
        }
        sb.append(raw.substring(raw.length() - 2, raw.length()));
      }

      return (null != sb) ? sb.toString() : null;
    }

    private String removeDashes(String raw) {
      /**
       * INPUT  : 00-11-22-33-44-55-66-77-88-99-AA-BB-CC-DD-EE-FF
       *
       * OUTPUT : 00112233445566778899AABBCCDDEEFF
       */
      if (null != raw) {
        // Input without dashes passes through unchanged, so plain hex also decrypts.
        if (-1 != raw.indexOf("-")) {
          StringBuilder sb = new StringBuilder();
          String[] pairs = raw.split("-");

          for (int i = 0; i < pairs.length; ++i) {
            sb.append(pairs[i]);
          }

          raw = sb.toString();
        }
      }

      return raw;
    }

    private byte[] fromHex(String raw) {
      /**
       * INPUT  : 00112233445566778899AABBCCDDEEFF
       *
       * OUTPUT : the bytes the hex pairs stand for
       */
      byte[] stream;

      // Each byte is high digit times 16 plus low digit: "7F" is 7*16+15 = 127, and "FF" is 255,
      // which casts to byte -1. An empty string yields null, which doFinal rejects, so decrypt
      // returns its input.
      if (0 != raw.length()) {
        stream = new byte[raw.length() / 2];
        for (int i = 0; i < raw.length() / 2; ++i) {
          final int half = i * 2;

          stream[i] = (byte) (
            Integer.parseInt(raw.substring(half, half + 1), 16) * 16 +
              Integer.parseInt(raw.substring(half + 1, half + 2), 16)
          );
        }
      } else {
        stream = null;
      }

      return stream;
    }

    // On failure the input is returned unchanged
    public String encrypt(String raw) {
      String clear = raw;

      try {
        if (null != raw) {
          byte[] encodedBytes = null;

          encodedBytes = raw.getBytes(charset);
          // The shared cipher is re-initialised on each call because encrypt and decrypt switch
          // its mode.
          cipher.init(Cipher.ENCRYPT_MODE, keySpec);
          // Padding rounds the ciphertext up to whole 16-byte blocks. For example, a 5-byte input
          // gives one block: 32 hex digits, or 47 characters once the 15 dashes are added.
          clear = insertDashes(toHex(cipher.doFinal(encodedBytes)));
        }

      } catch (Exception ignored) {
      }

      return clear;
    }

    // On failure the input is returned unchanged
    public String decrypt(String clear) {
      String raw = clear;

      try {
        if (null != clear) {
          byte[] rawBytes = fromHex(removeDashes(clear));
          cipher.init(Cipher.DECRYPT_MODE, keySpec);
          byte[] clearBytes = cipher.doFinal(rawBytes);
          // A wrong key, bad padding or malformed hex throws, which leaves raw as the input text.
          raw = new String(clearBytes, charset);
        }

      } catch (Exception ignored) {
      }

      return raw;
    }
  }
}
