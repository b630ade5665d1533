// Stand-in for Forge's EventBus: dispatches events by class (incl. subclasses), in priority order, honouring cancel, enough for alvemex.
package net.minecraftforge.eventbus;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Dispatches each posted event to listeners kept in one priority-sorted list, matching by event
 * class including subclasses and skipping canceled events for listeners that did not ask for them;
 * unlike Forge, an exception from a listener goes straight to the poster with no exception
 * handler, and generic events are not filtered by type.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, String name) {}

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = new HashSet<>();

    public EventBus(String name) { this.name = name; }

    @Override public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event argument");
            Object receiver = isClass ? null : target;
            try { m.setAccessible(true); } catch (RuntimeException ignored) { }
            add(sub.priority(), sub.receiveCanceled(), params[0], e -> invoke(m, receiver, e), cls.getName() + "." + m.getName());
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException r) throw r;
            if (ex.getCause() instanceof Error err) throw err;
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        addListener(priority, receiveCancelled, resolve(consumer), consumer);
    }
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCancelled, eventType, e -> consumer.accept((T) e), eventType.getName() + " listener " + consumer);
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, String what) {
        listeners.add(new Listener(priority, receiveCanceled, type, call, what));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        for (Listener l : snapshot) {
            if (!l.type().isInstance(event) || (event.isCanceled() && !l.receiveCanceled())) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }

    @Override public String toString() { return "EventBus[" + name + ", " + listeners.size() + " listeners]"; }

    // The event type of a Consumer: from its generic interface, or for a lambda / method ref from the caller's invokedynamic.
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> resolve(Consumer<T> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces())
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class && p.getActualTypeArguments()[0] instanceof Class<?> c)
                return (Class<T>) c;
        // When the consumer's class names no type argument, the type is read from the caller's
        // class file: the first Consumer-making invokedynamic on the caller's current line. So two
        // listener lambdas on one line both get the first one's type, and a class without line
        // numbers cannot be resolved, unlike Forge, which resolves the type from the lambda object
        // itself.
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s
                .filter(f -> !IEventBus.class.isAssignableFrom(f.getDeclaringClass())).findFirst().orElse(null));
        Class<?> found = caller == null ? null : fromCallSite(caller);
        if (found == null || !Event.class.isAssignableFrom(found))
            throw new IllegalArgumentException("Cannot resolve the event type of " + consumer + "; use addListener(priority, receiveCancelled, Class, Consumer)");
        return (Class<T>) found;
    }

    private static Class<?> fromCallSite(StackWalker.StackFrame frame) {
        Class<?> owner = frame.getDeclaringClass();
        ClassLoader loader = owner.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : owner.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            for (MethodNode m : node.methods) {
                if (!m.name.equals(frame.getMethodName()) || !m.desc.equals(frame.getDescriptor())) continue;
                int line = -1;
                for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    if (insn instanceof LineNumberNode ln) line = ln.line;
                    else if (line == frame.getLineNumber() && insn instanceof InvokeDynamicInsnNode indy
                            && indy.desc.endsWith(")Ljava/util/function/Consumer;") && indy.bsmArgs.length >= 3
                            && indy.bsmArgs[2] instanceof org.objectweb.asm.Type mt && mt.getArgumentTypes().length == 1) {
                        return Class.forName(mt.getArgumentTypes()[0].getClassName(), false, loader);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
