/*
 * Fills the public fields of IJsonModel objects from org.json objects by reflection. Each class
 * gets a ModelMapping, built once and cached under a lock, that holds its non-ignored public
 * fields with lowercased aliases, a kind (plain value, nested model or list), a list element class
 * and an optional onAfterFillJsonModel hook. fillModel matches JSON keys to aliases without regard
 * to case, converts plain values, recurses into nested objects and model list items, then runs the
 * hook. Reflection failures are mostly reported to the crash reporter rather than thrown.
 */
package com.ixrorex.shouxiner.json;

import com.ixrorex.common.ClassExtensions;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONArrayExtensions;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;
import com.ixrorex.shouxiner.CrashReportException;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMappingManager {
	private static final String TAG = JsonMappingManager.class.getName();
	
	static class ModelProperty {
		public String[] aliasNames;
		public Field property;
		public int propertyType; // 0 基本属性，1 Model类型，2 List类型
		public Class<?> listItemType = null;
		public boolean canNull = false;

		public boolean listItemIsModel() {
			return listItemType != null && IJsonModel.class.isAssignableFrom(listItemType);
		}
		
		public Object getProperty(Object obj) {
			try {
				return property.get(obj);
			} catch (Exception e) {
				e.printStackTrace();
				
				CrashReport.postCatchedException(new CrashReportException("不能读取字段" + property.getName() + "的值", e));
			}

			return null;
		}
		
		public void setProperty(Object obj, Object data) {
			try {
				property.set(obj, data);
			} catch(Exception e) {
				e.printStackTrace();
				CrashReport.postCatchedException(new CrashReportException("不能设置字段" + property.getName() + "的值", e));
			}
		}
	}
	
	static class ModelMapping {
		public Class<?> mappedType;
		public Method customFill;
		public ModelProperty[] properties;
		
		public ModelMapping(Class<?> type) {
			mappedType = type;
			
			// The hook is looked up only on annotated classes; if it is not found, the error is
			// reported and customFill stays null, so fills skip it.
			JsonCustomFill customFillAnnotation = type.getAnnotation(JsonCustomFill.class);
			if (customFillAnnotation != null) {
				customFill = ClassExtensions.getDeclaredMethod(type, CUSTOM_FILL_FUNCTION_NAME, JSONObject.class);
				if (customFill == null) {
					CrashReport.postCatchedException(new CrashReportException(type.getName() + " 指定了JsonCustomFill属性，但未实现onAfterFillJsonModel方法！", new RuntimeException()));
				} else {
					customFill.setAccessible(true);
				}
			}
			
			LinkedList<ModelProperty> modelProperties = new LinkedList<>();
			
			List<Field> fields = ClassExtensions.getAllDeclaredFields(type);
			for (Field field : fields) {
				if (!Modifier.isPublic(field.getModifiers())) continue;
				if (field.getAnnotation(JsonIgnore.class) != null) continue;
				
				JsonNullable nullable = field.getAnnotation(JsonNullable.class);
				
				int propertyType = 0;
				JsonList propertyClass = null;
				// Kind is chosen in order: an IJsonModel field type is a model; otherwise a
				// JsonList annotation or a declared type of exactly List makes a list. An
				// ArrayList<String> field without JsonList therefore stays a plain value, since
				// the check uses equals.
				if (IJsonModel.class.isAssignableFrom(field.getType())) {
					propertyType = 1;
				} else {
					propertyClass = field.getAnnotation(JsonList.class);

					if (propertyClass != null || field.getType().equals(List.class)) {
						propertyType = 2;
					}
				}
				
				field.setAccessible(true);

				ModelProperty modelProperty = new ModelProperty();
				
				JsonAlias alias = field.getAnnotation(JsonAlias.class);
				if (alias == null) {
					// JSON keys are lowercased too, so a field userName matches USERNAME or
					// username.
					modelProperty.aliasNames = new String[] { field.getName().toLowerCase() };
				} else {
					// For example, alias1,Alias2 gives the aliases alias1 and alias2; spaces are
					// not trimmed.
					modelProperty.aliasNames = alias.value().toLowerCase().split(",");
				}
			
				modelProperty.canNull = nullable != null;
				modelProperty.property = field;
				modelProperty.propertyType = propertyType;
				modelProperty.listItemType = null;
				
				if (propertyType == 2) {
					// JsonList's itemType wins. Otherwise the first generic argument is used only
					// if it is a plain class, so List<String> gives String, while a raw List or
					// List<List<String>> leaves the element class null.
					if (propertyClass != null) {
                        modelProperty.listItemType = propertyClass.itemType();
					} else {
						Type genericType = field.getGenericType();
						if (genericType != null) {
							if (genericType instanceof ParameterizedType) {
								ParameterizedType pt = (ParameterizedType) genericType;
								// 得到泛型里的class类型对象
								Type itemType = pt.getActualTypeArguments()[0];
								if (itemType instanceof Class) {
									modelProperty.listItemType = (Class<?>) itemType;
								}
							}
						}
					}
				}
				modelProperties.add(modelProperty);
			}
			
			properties = modelProperties.toArray(new ModelProperty[modelProperties.size()]);
		}
	}
	
	// 所有的model类型映射
	private final static HashMap<Class<?>, ModelMapping> mModelMappings = new HashMap<>();
	
	/**
	 * Lookup and build happen under one lock, so each class is mapped once and its mapping is kept
	 * for the life of the process.
	 */
	private static ModelMapping getModelMapping(Class<?> type) {
		synchronized(mModelMappings) {
			ModelMapping modelMapping = mModelMappings.get(type);
			if (modelMapping == null) {
				modelMapping = new ModelMapping(type);
				
				mModelMappings.put(type, modelMapping);
			}
			
			return modelMapping;
		}
	}
	
	/**
	 * Only fields whose alias appears in the JSON are written; all others keep their current
	 * values.
	 */
	public static void fillModel(IJsonModel model, JSONObject jsonObject) {
		String modelName = model.getClass().getName();

		ModelMapping classMapping = getModelMapping(model.getClass());
		
		// 根据映射,挨个把值填充进去
		HashMap<String, String> mapping = new HashMap<>();

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Maps each lowercased key to its original key; if two keys differ only in case, the
			// one iterated last wins.
			mapping.put(key.toLowerCase(), key);
		}

		for(ModelProperty property : classMapping.properties) {
            String jsonKey = null;
			for (String alias : property.aliasNames) {
				if (mapping.containsKey(alias)) {
					jsonKey = mapping.get(alias);
					break;
				}
			}
			if (jsonKey == null) continue;
			
			Field field = property.property;
			if (property.propertyType == 0) {
				// 基本数据类型
				property.setProperty(model, JSONObjectExtensions.getByType(jsonObject, jsonKey, field.getType()));
			} else if (property.propertyType == 1) {
				// Model自定义类型
				Object fieldValue = null;
				// optJSONObject gives null when the value is missing, null or not an object, and
				// the field is then set to null. Instantiation needs an accessible no-argument
				// constructor, and if it fails the field is also set to null.
				JSONObject jsonObj = jsonObject.optJSONObject(jsonKey);

                if (jsonObj != null) {
                    try {
                        fieldValue = field.getType().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("不能创建" + modelName + "的字段实例", e));
                    }

                    if (fieldValue != null) fillModel((IJsonModel) fieldValue, jsonObj);
                } else if (property.canNull) {
					fieldValue = null;
				}

				property.setProperty(model, fieldValue);
			} else if (property.propertyType == 2) {
				// The new empty list is assigned before the array is read, so a key holding a
				// non-array still replaces the old value with an empty list.
				LinkedList<Object> list = new LinkedList<>();

				property.setProperty(model, list);

				JSONArray array = jsonObject.optJSONArray(jsonKey);
                if (array == null) continue;

                // 是模型类型
                boolean autoModelCast = property.listItemIsModel();

                for (int j = 0; j < array.length(); j++) {
                    Object item = null;

                    // Elements that are not objects, or whose class cannot be instantiated, are
                    // dropped, so [{...}, 5, {...}] yields two models.
                    if (autoModelCast) {
                        JSONObject itemJSONObject = array.optJSONObject(j);
                        try {
                            item = property.listItemType.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (itemJSONObject == null || item == null) continue;
                        fillModel((IJsonModel) item, itemJSONObject);
                    } else {
                        item = JSONArrayExtensions.getByType(array, j, property.listItemType);
                    }

                    list.add(item);
                }
			}
		}
		
		// Runs after every field is filled and receives the whole JSON object; its exceptions are
		// reported, not thrown.
		if (classMapping.customFill != null) {
			try {
				classMapping.customFill.invoke(model, jsonObject);
			} catch(Exception e) {
				CrashReport.postCatchedException(new CrashReportException(classMapping.mappedType.getName() + " 的JsonCustomFill异常", e));
			}
		}
	}

    public static void fillModel(IJsonModel model, String jsonObjectString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonObjectString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        fillModel(model, jsonObject);
    }

    /**
     * Builds one model per element in array order and stops at the first element that throws,
     * returning the items made so far. A non-object element also ends the loop, because fillModel
     * then receives null. If the element at index 2 throws, the list holds the first two.
     */
    public static <T extends IJsonModel> List<T> getModelListByJsonArray(Class<T> modelClass, JSONArray array) {
        int size = array.length();

        List<T> list = new LinkedList<>();

        for (int i = 0; i < size; ++i) {
            try {
                T item = modelClass.newInstance();
                JSONObject itemJSONObject = array.optJSONObject(i);
                JsonMappingManager.fillModel(item, itemJSONObject);

                list.add(item);
            } catch (Exception e) {
                CrashReport.postCatchedException(new CrashReportException(e));
                break;
            }
        }
        return list;
    }

	/**
	 * Method name looked up by reflection for JsonCustomFill classes; the hook must be declared
	 * with exactly this name and one JSONObject parameter.
	 */
	private final static String CUSTOM_FILL_FUNCTION_NAME = "onAfterFillJsonModel";
}
