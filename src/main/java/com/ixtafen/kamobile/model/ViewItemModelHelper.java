package com.ixtafen.kamobile.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import xs2.utils.StringUtils;

/**
 * One element of the JSON tree, shaped as [type, key1, value1, ..., content]. Attributes are
 * key/value pairs, and an optional content vector comes last.
 */
public class ViewItemModelHelper {
	Hashtable attributes;
	public static final String ENGINE_LINK = "href";
	String type;
	Object[	] children;
	Vector content;
	public static final String[] ENGINE_TAG_BOLD = { "bold", "b" };
	public static final String ENGINE_TAG_CATEGORY = "category";
	public static final String ENGINE_TAG_TITLE = "title";
	public static final String ENGINE_TAG_COLOR = "color";
	/**
	 * This list is shared and static, so it must be reset before each page and only one page can
	 * be built at a time.
	 */
	public static ArrayList<ViewItemModel> allViewElements;
	
	/**
	 * For "a", entry 2 is taken as the link. http, https and tel links become a wrapped HTML string. map
	 * links become a helper whose content is replaced by a MapItemModel labelled with the link
	 * text. open_map links keep the helper, and any other link becomes its text.
	 */
	public static Object createElement(Vector object) {
		Object result = null;
		String type = (String) object.firstElement();
		if (type.equals("a")) {
			String link = (String) object.get(2);
			if (link.startsWith("http:") || link.startsWith("https:") || link.startsWith("tel:")){
				result = StringUtils.htmlLinkWrapper(link, (String) ((Vector) object.lastElement()).firstElement());
			} else if (link.startsWith("map:")){
				MapItemModel mapItem = new MapItemModel(link);
				mapItem.setLabel((String) ((Vector) object.lastElement()).firstElement());
				
				((Vector) object.lastElement()).clear();
				((Vector) object.lastElement()).add(mapItem);
				result = new ViewItemModelHelper(object);
			} else {
				if (link.startsWith(ViewItemModel.URL_LINK_MAP)){
					result = new ViewItemModelHelper(object);
				} else {
					result = (String) ((Vector)object.lastElement()).firstElement();
				}
			}
		} else if (type.equals("img")) {
			result = new ViewItemModelHelper(object);
		} else if (type.equals("p")||type.equals("div")||type.equals("h1")||type.equals("h2")||type.equals("h3")){
			result = new ViewItemModelHelper(object);
		} else {
			result = new ViewItemModelHelper(object);
		}
		return result;
	}

	public ViewItemModelHelper(Vector element){
		type = (String) element.elementAt(0);
		// [p, class, title, [...]] has size 4, which gives one attribute pair, and the even size
		// means the last entry is content. [img, src, x.png] has size 3, which gives one pair and
		// no content, so children stays null.
		int nattributes = (element.size() - 1)/2;
		attributes = new Hashtable();
		if (nattributes> 0){
			for (int i = 0; i < nattributes; i++){
				String key = (String) element.elementAt(i*2 + 1);
				Object value =  element.elementAt(i*2 + 1 + 1);
				attributes.put(key, value);
			}
		}
		if ((element.size() & 1) == 0){
			content = (Vector) element.lastElement();
			children = createChildrenArray(content);
		}
	}
	
	private Object[] createChildrenArray(Vector array) {
		Object[] children = new Object[array.size()];
		int i = 0;
		while(i < array.size()){
			Object item = array.elementAt(i);
			// Nested vectors become elements, strings and map items are kept as they are, and
			// anything else becomes null.
			if (item instanceof Vector){
				children[i] = ViewItemModelHelper.createElement((Vector) item);
			} else if(item instanceof String || item instanceof MapItemModel){
				children[i] = item;
			} else {
				children[i] = null;
				
			}i++;
		}
		return children;
	}

	/**
	 * An img with no content becomes a single image view. String and b/i children accumulate into
	 * fullText, and the merged text is added before the next other element and after the last child.
	 */
	public void process() {
		if (StringUtils.isNullOrEmpty(type)){
			return;
		}
		if (children == null && type.compareTo("img") == 0){
			ViewItemModel view = new ViewItemModel();
			view.setUrl((String) attributes.get("src"));
			view.setViewType(ViewItemModel.VIEW_TYPE_IMG);
			allViewElements.add(view);
			return;
		}
		Object child;
		Hashtable<String, String> hashParentAttributes = new Hashtable<String, String>();
		StringBuilder fullText = new StringBuilder();
		ViewItemModel view;
		hashParentAttributes.putAll(attributes);
		int childrenLenght = children == null ? 0 : children.length;
		for (int i = 0; i < childrenLenght;) {
			 child = children[i++];
			if (child instanceof String){
				// A lone non-breaking space becomes a line break, but never as the page's first
				// view.
				if(child.toString().compareTo("\u00a0") == 0 && allViewElements.size() > 0) {
					ViewItemModel viewModel = new ViewItemModel();
					viewModel.setLabel("\n");
					allViewElements.add(viewModel);
				} else {
					view = new ViewItemModel();
					fullText.append(child.toString());
					view.setLabel(fullText.toString());
					view.addStyles(attributes);
					if (i == childrenLenght){
						allViewElements.add(view);
					}
				}
			} else if (child instanceof ViewItemModelHelper){
				// b and i children inline only their direct strings, and any elements nested
				// inside them are dropped.
				if (((ViewItemModelHelper) child).type.compareTo("b") == 0){
					fullText.append(ViewItemModel.BOLD_BEGIN);
					for (int m = 0, length = ((ViewItemModelHelper) child).children == null ? 0 : ((ViewItemModelHelper) child).children.length; m < length; m++) {
						if (((ViewItemModelHelper) child).children[m] instanceof String)
							fullText.append(((ViewItemModelHelper) child).children[m]);
					}
					fullText.append(ViewItemModel.BOLD_END);
				} else if (((ViewItemModelHelper) child).type.compareTo("i") == 0){
					fullText.append(ViewItemModel.UNDERLINE_BEGIN);
					for (int m = 0, length = ((ViewItemModelHelper) child).children == null ? 0 : ((ViewItemModelHelper) child).children.length; m < length; m++) {
						if (((ViewItemModelHelper) child).children[m] instanceof String)
							fullText.append(((ViewItemModelHelper) child).children[m]);
					}
					fullText.append(ViewItemModel.UNDERLINE_END);
				} else {
					// Attributes accumulate across siblings, so each later child inherits those of
					// earlier ones. Text gathered before it comes first, then its views.
					if (fullText.length() > 0) {
						addTextView(fullText);
						fullText.setLength(0);
					}
					hashParentAttributes.putAll(((ViewItemModelHelper) child).attributes);
					ArrayList<ViewItemModel> viewArray = ViewItemModel.createInstance(((ViewItemModelHelper) child));
					ViewItemModel currentView;
					for (int n = 0; n < viewArray.size(); n++){
						currentView = viewArray.get(n);
						currentView.addStyles(hashParentAttributes);
						currentView.setUrl(hashParentAttributes.get(ENGINE_LINK));
					}
					allViewElements.addAll(viewArray);
				}
			}
		}
		// Text gathered after the last string (from a closing b or i element) is added as well.
		if (fullText.length() > 0 && !(children[childrenLenght - 1] instanceof String)) {
			addTextView(fullText);
		}
	}

	/** Adds a text view of the gathered text, styled by this element's attributes. */
	private void addTextView(StringBuilder fullText) {
		ViewItemModel view = new ViewItemModel();
		view.setLabel(fullText.toString());
		view.addStyles(attributes);
		allViewElements.add(view);
	}

	public static ArrayList<ViewItemModel> getAllViewElements() {
		return allViewElements;
	}

}
