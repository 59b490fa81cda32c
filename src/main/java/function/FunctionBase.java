package function;

/**
 * A function object.
 */
public interface FunctionBase {
}
