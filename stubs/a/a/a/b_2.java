package a.a.a;

/**
 * Stand-in for the changing listener of an unpublished wheel widget library (its obfuscated name
 * is kept): told of every row change of a wheel {@link g}.
 */
public interface b_2 {
    void a(g wheel, int oldValue, int newValue);
}
