package com.jaldanor.inspect.ThirdLevel;

import com.jaldanor.inspect.ForthLevel.Edit_Inspcetion_Project;
import com.jaldanor.inspect.ForthLevel.Edit_Project;

/**
 * 项目管理: the project list of the complete edition, the simple edition's list with this edition's
 * editors. Add opens Edit_Project with AddTag (it makes the project first, so danger points can
 * follow); a tapped project opens Edit_Inspcetion_Project with EditTag (it reads the project's
 * routes and their danger points); either result reloads the list.
 */
public class Project_Info extends com.jaldanor.inspect_simple.Table.Project_Info {

    /**
     * Only the target screens differ from the simple edition. Add goes to Edit_Project, edit to
     * Edit_Inspcetion_Project.
     */
    @Override
    protected Class<?> addScreen() {
        return Edit_Project.class;
    }

    @Override
    protected Class<?> editScreen() {
        return Edit_Inspcetion_Project.class;
    }
}
