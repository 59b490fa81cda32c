package reflection;

/**
 * A property as reflection sees it.
 */
public interface ReflectableProperty extends ReflectedMember {
}
