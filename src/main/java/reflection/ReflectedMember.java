package reflection;

/**
 * A callable member as reflection sees it.
 */
public interface ReflectedMember {
}
