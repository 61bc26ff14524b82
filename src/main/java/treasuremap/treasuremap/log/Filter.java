/*
 * Decides whether a log entry is kept. It tests the level first, then the tag list, then the class
 * or package lists, then a message keyword. The constructor keeps sorted copies of the lists
 * because accept looks them up by binary search. Package names worked out from class names are
 * cached in a concurrent map, so repeat lookups from many logging threads cost little.
 */
package treasuremap.treasuremap.log;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志过滤
 */
public class Filter {
	private String tags[]; // 过滤的Tag列表
	private String message; // 要包含的信息关键字
	private int level = Logger.DEBUG; // 日志等级
	private String classNames[]; // 过滤的类名
	private String packageNames[]; // 过滤的包名
	/**
	 * Grows by one entry for each distinct class name that reaches the package check.
	 */
	private ConcurrentHashMap<String, String> classNameToPackageNameMap = new ConcurrentHashMap<String, String>();

	public Filter(String[] tags, String message, int level,
			String[] classNames, String[] packageNames) {
		this.message = message;
		this.level = level;
		if (tags != null) {
			// Cloning leaves the caller's array unchanged. Sorting is required for the
			// binarySearch calls in accept.
			this.tags = tags.clone();
			Arrays.sort(this.tags);
		}
		if (classNames != null) {
			this.classNames = classNames.clone();
			Arrays.sort(this.classNames);
		}
		if (packageNames != null) {
			this.packageNames = packageNames.clone();
			Arrays.sort(this.packageNames);
		}

	}

	public Filter() {
		// The default keeps DEBUG and above with any tag, class or message. VERBOSE (0) is
		// dropped.
		this(null, null, Logger.DEBUG, null, null);
	}

	/**
	 * 是否接受包涵tag, message, level三要素的日志
	 */
	boolean accept(String tag, String message, int level, String className) {
		// Levels are Logger's constants compared as numbers. With level DEBUG (1), an INFO (2)
		// entry passes and a VERBOSE (0) entry is rejected.
		if (level < this.level) {
			return false;
		}
		// 如果tag列表非空，且不包含tag,return false
		if (tags != null && Arrays.binarySearch(tags, tag) < 0) {
			return false;
		}
		// Class and package rules apply only when a class name is supplied, which Logger does only
		// when a stack frame was recorded. Otherwise both lists are ignored.
		if (className != null && (classNames != null || packageNames != null)) {
			boolean isContainedInClassNames = false;
			// 类名列表为空或不包含该类名
			if (classNames == null || Arrays.binarySearch(classNames, className) < 0) {
				isContainedInClassNames = false;
			} else {
				isContainedInClassNames = true;
			}

			if (!isContainedInClassNames) {
				// 类名不在列表中且没有包名列表,return false
				if (packageNames == null) {
					return false;
				}
				// A class missing from classNames still passes if the package name that
				// Util.getPackageName gives for it is in packageNames.
				String packageName = classNameToPackageNameMap.get(className);
				if (packageName == null) {
					packageName = Util.getPackageName(className);
					classNameToPackageNameMap.put(className, packageName);
				}
				// 如果packageName列表非空，且不包含packageName,return false
				if (Arrays.binarySearch(packageNames, packageName) < 0) {
					return false;
				}
			}
		}
		// 如果没有包含信息内容要求，则直接返回true
		if (this.message == null) {
			return true;
		} else {
			// The parameter shadows the keyword field. This is a case-sensitive substring test on
			// the entry's text.
			return message.contains(this.message);
		}

	}

	@Override
	public String toString() {
		return "Filter [tags=" + Arrays.toString(tags) + ", message="
				+ message + ", level=" + level + ", classNames="
				+ Arrays.toString(classNames) + ", packageNames="
				+ Arrays.toString(packageNames) + "]";
	}

}
