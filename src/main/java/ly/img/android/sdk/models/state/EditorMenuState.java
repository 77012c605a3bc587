/*
 * Tracks which editor tools are open as a stack whose bottom is one static root menu shared by all
 * instances, and announces each change as events. pushTool opens a tool on top, leaveTool closes
 * the top one with optional revert, setTool replaces everything above the root with one tool, and
 * resetToolStack leaves only the root. Layer selection events choose a tool class, instantiate it
 * once, cache it, and open it through setTool. getCurrentTool reads the top of the stack.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.EditorToolMenu;

public class EditorMenuState extends StateObservable<EditorMenuState.Event> {

  public static enum Event {
    ACCEPT_AND_LEAVE,
    CANCEL_AND_LEAVE,
    TOOL_STACK_CHANGED,
    ENTER_TOOL,
    LEAVE_TOOL,
    LEAVE_AND_REVERT_TOOL,

    ACCEPT_CLICKED,
    CANCEL_CLICKED,

    CLOSE_CLICKED,
    SAVE_CLICKED,
  }

  private final static EditorToolMenu rootTool = new EditorToolMenu();
  /**
   * One instance per tool class, created on first selection and reused afterwards.
   */
  private Map<Class<? extends AbstractEditorTool>, AbstractEditorTool> toolInstances =
      new ConcurrentHashMap<Class<? extends AbstractEditorTool>, AbstractEditorTool>();
  private ArrayList<AbstractEditorTool> toolStack =
      new ArrayList<AbstractEditorTool>();

  public EditorMenuState() {
    super(EditorMenuState.Event.class);
    // Seeds the stack with the root so getCurrentTool has an entry from the start.
    toolStack.add(rootTool);
    markEventChanged(Event.ENTER_TOOL);
    markEventChanged(Event.TOOL_STACK_CHANGED);
  }

  public ArrayList<AbstractEditorTool> getToolStack() {
    return toolStack;
  }

  /**
   * Replaces the whole stack with [root, tool] and detaches every tool above the root without
   * reverting. onlyRootTool stays true only when just the root was open, which gives ENTER_TOOL;
   * otherwise LEAVE_TOOL is sent.
   */
  public synchronized void setTool(AbstractEditorTool tool) {
    if (!getCurrentTool().equals(tool)) {
      ArrayList<AbstractEditorTool> newStack = new ArrayList<AbstractEditorTool>();
      newStack.add(rootTool);
      newStack.add(tool);
      boolean onlyRootTool = true;
      for (int i = 1; i < toolStack.size(); i++) {
        toolStack.get(i).onDetach(false);
        onlyRootTool = false;
      }
      toolStack = newStack;
      markEventChanged(Event.TOOL_STACK_CHANGED);
      markEventChanged(onlyRootTool ? Event.ENTER_TOOL : Event.LEAVE_TOOL);
    }
  }

  public void onSaveClicked() {
    markEventChanged(Event.SAVE_CLICKED);
  }


  public void onCloseClicked() {
    markEventChanged(Event.CLOSE_CLICKED);
  }


  public void onAcceptClicked() {
    markEventChanged(Event.ACCEPT_CLICKED);
  }


  public void onCancelClicked() {
    markEventChanged(Event.CANCEL_CLICKED);
  }

  public synchronized void resetToolStack() {
    if (toolStack.size() > 1) {
      ArrayList<AbstractEditorTool> newStack = new ArrayList<AbstractEditorTool>();
      newStack.add(rootTool);
      // The size check guarantees at least one loop pass, so onlyRootTool always ends false and
      // LEAVE_TOOL is sent.
      boolean onlyRootTool = true;
      for (int i = 1; i < toolStack.size(); i++) {
        toolStack.get(i).onDetach(false);
        onlyRootTool = false;
      }
      toolStack = newStack;
      markEventChanged(Event.TOOL_STACK_CHANGED);
      markEventChanged(onlyRootTool ? Event.ENTER_TOOL : Event.LEAVE_TOOL);
    }
  }

  public synchronized void pushTool(AbstractEditorTool tool) {
    // Pushing the tool that is already on top does nothing; the same tool lower in the stack does
    // not block the push.
    if (!tool.equals(getCurrentTool())) {
      toolStack.add(tool);
      markEventChanged(Event.TOOL_STACK_CHANGED);
      markEventChanged(Event.ENTER_TOOL);
    }
  }

  public synchronized void leaveTool(boolean revert) {
    // Size must exceed one, so the root is not left by this method.
    if (toolStack.size() > 1) {
      // Accept or cancel is announced before the tool is removed, while it is still current.
      markEventChanged(revert ? Event.CANCEL_AND_LEAVE : Event.ACCEPT_AND_LEAVE);
      AbstractEditorTool tool = getCurrentTool();
      toolStack.remove(tool);
      // onDetach runs before revertChanges.
      tool.onDetach(revert);
      if (revert) {
        tool.revertChanges();
      }
      markEventChanged(Event.TOOL_STACK_CHANGED);
      markEventChanged(revert ? Event.LEAVE_AND_REVERT_TOOL : Event.LEAVE_TOOL);
    }
  }

  public AbstractEditorTool getCurrentTool() {
    return toolStack.get(toolStack.size() - 1);
  }

  /**
   * A selected layer opens its tool; no selection, or a layer without a tool class, returns to the
   * root.
   */
  @OnStateEvent(stateClass = LayerListSettings.class, eventIds = 5)
  protected void onLayerListSettingsChanged(LayerListSettings layerListSettings) {
    LayerListSettings.LayerSettings currentLayerSettings = layerListSettings.getSelected();
    Class<?> configClass = null;
    if (currentLayerSettings != null) {
      configClass = currentLayerSettings.getLayerToolClass();
    }
    if (configClass != null) {
      if (!toolInstances.containsKey(configClass)) {
        // The raw Map cast lets a Class<?> key go into a map keyed by tool classes; the tool is
        // built with its no-argument constructor.
        try {
          ((Map) toolInstances).put(configClass, configClass.newInstance());
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      setTool(toolInstances.get(configClass));
    } else {
      resetToolStack();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(toolStack);
  }

}
