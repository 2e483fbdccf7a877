// Stand-in for the M11 host application: a runner that loads one component, hands it storage and buses,
// prints its events and passes get/set/model commands from stdin to it.
package com.meldevo.m11.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.Shutdowner.Shutdowner;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;

/** Usage: M11Host COMPONENT-CLASS STORAGE-FILE; then commands on stdin: get NAME [TYPE], set NAME VALUE, model INTERFACE|$N METHOD [ARG...], quit. */
public class M11Host implements IEventConsumer {

	private final ITemporaryStorage theTemporaryStorage = new ITemporaryStorage() {
	};
	private IM11Component theComponent;
	private IDataSource theDataSource;
	private static final long kSetWait = 10000;
	/** The objects that model calls returned, other than plain values, in the order first returned: $0, $1, ... */
	private final List<Object> theObjects = new ArrayList<Object>();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: M11Host COMPONENT-CLASS STORAGE-FILE");
			System.exit(2);
		}
		M11Host host = new M11Host();
		host.start(args[0], new FileStorage(new File(args[1])));
		host.run(new BufferedReader(new InputStreamReader(System.in)));
		System.exit(0);
	}

	/** Makes the component and runs its lifecycle up to the AllComponentsStarted event. */
	public void start(String aComponentClass, IPermanentStorage aStorage) throws Exception {
		IComponent component = (IComponent) Class.forName(aComponentClass).getDeclaredConstructor().newInstance();
		theComponent = (IM11Component) component.getInstanceOf(M11Component.kOid);
		theDataSource = bus((IDataSource) theComponent.getInterface(DataSource.kOid), new Shutdowner(aStorage));
		if (theComponent instanceof IDataConsumer) {
			((IDataConsumer) theComponent).setDataSource(theDataSource);
		}
		theComponent.init(aStorage);
		((IEventProducer) theComponent.getInterface(EventProducer.kOid)).registerEventConsumer(this);
		theComponent.start(theTemporaryStorage);
		((IEventConsumer) theComponent.getInterface(EventConsumer.kOid)).update(new Event(AllComponentsStarted.kOid));
		print("started " + aComponentClass);
	}

	/** Reads commands until quit or the end of input, then stops the component. */
	public void run(BufferedReader anInput) throws IOException {
		String line;
		while ((line = anInput.readLine()) != null && !line.trim().equals("quit")) {
			String[] words = line.trim().split("\\s+", 3);
			try {
				if (words[0].equals("get") && words.length > 1) {
					print(get(words[1], words.length > 2 ? words[2] : null));
				} else if (words[0].equals("set") && words.length > 2) {
					print("set " + words[1] + " " + answer(theDataSource.set(new ObjectId(words[1]), value(words[2]))));
				} else if (words[0].equals("model") && words.length > 2) {
					print(model(line.trim().split("\\s+")));
				} else if (words[0].length() > 0) {
					print("unknown command: " + line);
				}
			} catch (Exception e) {
				print("exception: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
		theComponent.stop(theTemporaryStorage);
		print("stopped");
	}

	/** The set's answer, or "no answer" when none comes within kSetWait ms (a component may drop a command). */
	private static String answer(SetResult aResult) throws Exception {
		FutureTask<Boolean> answer = new FutureTask<Boolean>(aResult::wasSuccessful);
		Thread waiter = new Thread(answer);
		waiter.setDaemon(true);
		waiter.start();
		try {
			return String.valueOf(answer.get(kSetWait, TimeUnit.MILLISECONDS));
		} catch (TimeoutException e) {
			waiter.interrupt();
			return "no answer";
		}
	}

	private String get(String aName, String aType) throws Exception {
		ObjectId oid = new ObjectId(aName);
		GetResult result;
		if (aType == null) {
			result = theDataSource.get(oid);
		} else if (aType.matches("-?\\d+")) {
			result = theDataSource.get(oid, Integer.parseInt(aType));
		} else {
			result = theDataSource.get(oid, (Object) aType);
		}
		Object value = result.hasError() ? "error" : result.getValue();
		return "get " + aName + " " + (value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value));
	}

	/** The host's bus: the ids of the shutdown component go to its stand-in, everything else to the component. */
	private static IDataSource bus(IDataSource aComponent, IDataSource aShutdowner) {
		return (IDataSource) Proxy.newProxyInstance(IDataSource.class.getClassLoader(), new Class<?>[] { IDataSource.class },
				(proxy, method, args) -> {
					boolean shutdowner = args != null && String.valueOf(args[0]).startsWith(Shutdowner.kPrefix);
					try {
						return method.invoke(shutdowner ? aShutdowner : aComponent, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/** Calls a public method of a registered data model (INTERFACE) or of an object a model call returned ($N). */
	private String model(String[] aWords) throws Exception {
		Object model;
		if (aWords[1].startsWith("$")) {
			model = theObjects.get(Integer.parseInt(aWords[1].substring(1)));
		} else {
			String name = aWords[1].contains(".") ? aWords[1] : "com.meldevo.datamodel." + aWords[1];
			model = DataModelRegistry.getDataModel(Class.forName(name));
			if (model == null) {
				return "model " + aWords[1] + " not registered";
			}
		}
		int count = aWords.length - 3;
		for (Method method : model.getClass().getMethods()) {
			if (method.getName().equals(aWords[2]) && method.getParameterCount() == count) {
				Object[] args = new Object[count];
				for (int i = 0; i < count; i++) {
					args[i] = argument(method.getParameterTypes()[i], aWords[3 + i]);
				}
				return "model " + aWords[2] + " " + shown(method.invoke(model, args));
			}
		}
		return "model " + aWords[1] + " has no method " + aWords[2] + " with " + count + " arguments";
	}

	/** A word as an argument: $N an object returned before, a list or int[] its items joined by commas (- none). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object argument(Class<?> aType, String aWord) {
		if (aType == int[].class || List.class.isAssignableFrom(aType)) {
			ArrayList<Object> items = new ArrayList<Object>();
			for (String item : aWord.equals("-") ? new String[0] : aWord.split(",")) {
				items.add(argument(int.class, item));
			}
			return aType == int[].class ? items.stream().mapToInt(i -> (Integer) i).toArray() : items;
		}
		return aWord.startsWith("$") ? theObjects.get(Integer.parseInt(aWord.substring(1)))
				: aType == int.class ? Integer.valueOf(aWord) : aType == boolean.class ? Boolean.valueOf(aWord)
				: aType.isEnum() ? Enum.valueOf((Class<Enum>) aType, aWord) : aWord;
	}

	/** A result as printed: lists and arrays item by item, an object other than a plain value as $N (kept). */
	private String shown(Object aValue) {
		if (aValue instanceof List || aValue instanceof Object[]) {
			List<String> items = new ArrayList<String>();
			for (Object item : aValue instanceof List ? (List<?>) aValue : Arrays.asList((Object[]) aValue)) {
				items.add(shown(item));
			}
			return items.toString();
		}
		if (aValue == null || aValue instanceof Enum || aValue.getClass().getName().startsWith("java.")) {
			return String.valueOf(aValue);
		}
		for (int i = 0; i < theObjects.size(); i++) {
			if (theObjects.get(i) == aValue) {
				return "$" + i;
			}
		}
		theObjects.add(aValue);
		return "$" + (theObjects.size() - 1);
	}

	/** "int:N", "bool:B" and "float:F" give an Integer, a Boolean and a Float; anything else stays a String. */
	static Object value(String aText) {
		if (aText.startsWith("int:")) {
			return Integer.valueOf(aText.substring(4));
		} else if (aText.startsWith("bool:")) {
			return Boolean.valueOf(aText.substring(5));
		} else if (aText.startsWith("float:")) {
			return Float.valueOf(aText.substring(6));
		}
		return aText;
	}

	private static synchronized void print(String aLine) {
		System.out.println(aLine);
		System.out.flush();
	}

	public void update(Event anEvent) {
		String text = "";
		if (anEvent.getFormatter() != null) {
			try {
				text = " \"" + anEvent.getFormatter().format(anEvent) + "\"";
			} catch (Exception e) {
				text = " (" + e + ")";
			}
		}
		print("event " + anEvent.getObjectId() + (anEvent.isActive() ? "" : " cleared") + text);
	}

	public void registerEventProducer(com.meldevo.m11.arch.event.IEventProducer aProducer) {
	}

	public void unRegisterEventProducer(com.meldevo.m11.arch.event.IEventProducer aProducer) {
	}

	public Enumeration getConsumedEvents() {
		return null;
	}

	/** Permanent storage kept in a file of key=value lines; values are typed as in {@link #value}. */
	public static class FileStorage implements IPermanentStorage {

		private final File theFile;
		private final Map<String, Object> theEntries = new HashMap<String, Object>();
		private boolean theObfuscateFlag;

		public FileStorage(File aFile) throws IOException {
			theFile = aFile;
			if (aFile.exists()) {
				for (String line : Files.readAllLines(aFile.toPath())) {
					int at = line.indexOf('=');
					if (at > 0 && !line.startsWith("#")) {
						theEntries.put(line.substring(0, at).trim(), stored(line.substring(at + 1).trim()));
					}
				}
			}
		}

		public synchronized Object readData(ComponentID aComponent, String aKey) throws StorageEntryException {
			if (!theEntries.containsKey(aKey)) {
				throw new StorageEntryException("no entry " + aKey + " for " + aComponent);
			}
			return theEntries.get(aKey);
		}

		public synchronized void writeData(ComponentID aComponent, String aKey, Object aValue) throws StorageEntryException {
			theEntries.put(aKey, aValue);
			save();
		}

		public synchronized void removeData(ComponentID aComponent, String aKey) throws StorageEntryException {
			theEntries.remove(aKey);
			save();
		}

		public boolean getObfuscate() {
			return theObfuscateFlag;
		}

		public void setObfuscate(boolean isObfuscated) {
			theObfuscateFlag = isObfuscated;
		}

		/** A stored value: as {@link #value}, and "date:MILLIS" a Date, "list:N,N" an ArrayList of Integers. */
		static Object stored(String aText) {
			if (aText.startsWith("date:")) {
				return new Date(Long.parseLong(aText.substring(5)));
			} else if (aText.startsWith("list:")) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (String n : aText.substring(5).split(",")) {
					if (n.length() > 0) {
						list.add(Integer.valueOf(n));
					}
				}
				return list;
			}
			return value(aText);
		}

		/** Writes back the entries a line can hold: Strings, Integers, Booleans, Floats, Dates and lists of Integers. */
		private void save() throws StorageEntryException {
			try (PrintWriter out = new PrintWriter(theFile)) {
				for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(theEntries).entrySet()) {
					Object v = entry.getValue();
					String prefix = v instanceof Integer ? "int:" : v instanceof Boolean ? "bool:" : v instanceof Float ? "float:" : "";
					if (v instanceof Date) {
						v = ((Date) v).getTime();
						prefix = "date:";
					} else if (v instanceof List) {
						v = String.join(",", ((List<?>) v).stream().map(String::valueOf).toArray(String[]::new));
						prefix = "list:";
					}
					if (v instanceof String || prefix.length() > 0) {
						out.println(entry.getKey() + "=" + prefix + String.valueOf(v).replace("\n", " "));
					}
				}
			} catch (IOException e) {
				throw new StorageEntryException(e.getMessage());
			}
		}
	}
}
