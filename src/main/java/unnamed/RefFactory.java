package unnamed;

/** Makes references and class names; the caller of MiscUtils hands it in. */
public interface RefFactory {
    DescriptorRef descriptor(DescriptorRefImpl ref);

    PropertyRef property(PropertyRefImpl ref);

    String nameOf(Class clazz);
}
