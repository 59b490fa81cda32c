package reflection;

/**
 * A class or package that declares members.
 */
public interface DeclarationContainer {
}
