package app.live;

public final class GaloisField {
  
  /**
   * Each field is built from a primitive polynomial in hex, the field size and the generator base
   * b.
   */
  public static final GaloisField FIELD_4096 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1

  public static final GaloisField FIELD_1024 = new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1

  public static final GaloisField FIELD_64 = new GaloisField(0x43, 64, 1);      // x^6 + x + 1

  public static final GaloisField FIELD_16 = new GaloisField(0x13, 16, 1);      // x^4 + x + 1

  public static final GaloisField FIELD_256 = new GaloisField(0x11D, 256, 0);   // x^8 + x^4 + x^3 + x^2 + 1

  public static final GaloisField FIELD_256_ALT = new GaloisField(0x12D, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1


  public final int[] expTable;
  public final int[] logTable;
  public final GfPolynomial zeroPoly;
  public final int size;
  public final int primitive;
  public final int generatorBase;

  public GaloisField(int primitive, int size, int b) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = b;

    this.expTable = new int[size];
    this.logTable = new int[size];
    int x = 1;
    // This builds powers of 2 by doubling and reducing with the primitive polynomial on overflow.
    // In FIELD_16 (0x13), 8 doubles to 16, and 16 ^ 0x13 = 3, so exp[4] = 3.
    for (int i = 0; i < size; i++) {
      this.expTable[i] = x;
      x *= 2; // we're assuming the generator alpha is 2
      if (x >= size) {
        x ^= primitive;
        x &= size - 1;
      }
    }
    // The last entry wraps back to 1, so only size - 1 entries are inverted and log(1) stays 0.
    for (int i = 0; i < size - 1; i++) {
      this.logTable[this.expTable[i]] = i;
    }
    // logTable[0] == 0 but this should never be used
    this.zeroPoly = new GfPolynomial(this, new int[] { 0 });
    new GfPolynomial(this, new int[]{1});
  }

  /**
   * @return the monomial representing coefficient * x^degree
   */
  public GfPolynomial buildMonomial(int degree, int coefficient) {
    // Coefficients run from the highest degree down, so degree 2 with coefficient 5 gives {5, 0,
    // 0}, that is 5x^2. A zero coefficient yields the shared zero polynomial.
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return zeroPoly;
    }
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GfPolynomial(this, coefficients);
  }

  /**
   * Implements both addition and subtraction -- they are the same in GF(size).
   *
   * @return sum/difference of a and b
   */
  public static int addOrSubtract(int a, int b) {
    return a ^ b;
  }

  /**
   * @return 2 to the power of a in GF(size)
   */
  public int exp(int a) {
    // a must lie in 0..size-1.
    return expTable[a];
  }

  /**
   * @return base 2 log of a in GF(size)
   */
  public int log(int a) {
    if (a == 0) {
      throw new IllegalArgumentException();
    }
    return logTable[a];
  }

  /**
   * @return multiplicative inverse of a
   */
  public int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // Since alpha^(size-1) = 1, the inverse is alpha^(size-1-log a). In FIELD_16 the inverse of 2
    // is exp[14] = 9, and 2 * 9 reduces to 1.
    return expTable[size - logTable[a] - 1];
  }

  /**
   * @return product of a and b in GF(size)
   */
  public int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Logs add modulo size - 1. In FIELD_16, 8 * 3 = exp[(3 + 4) % 15] = exp[7] = 11.
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }

  public int getGeneratorBase() {
    return generatorBase;
  }

  @Override
  public String toString() {
    return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
  }

  public GfPolynomial getZeroPoly() {
    return zeroPoly;
  }
}
