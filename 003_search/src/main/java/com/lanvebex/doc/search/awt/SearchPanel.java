/*
 * A search panel built from AWT components lets the user type a query, narrow it to selected
 * products or solutions, send it to the search controller, and browse the returned hits. The
 * constructor builds three stacked areas: a header with title, help link, input field and Go
 * button; a scope area; and a results area. Only one of the scope and results areas is visible at
 * a time, and showResults and showScope swap them. search() turns the text and list selections
 * into a single criteria string, and setResults fills the result list and switches to the results
 * view.
 */
package com.lanvebex.doc.search.awt;

import com.lanvebex.doc.search.interfaces.IMessages;
import com.lanvebex.doc.search.interfaces.IOutputSupport;
import com.lanvebex.doc.search.interfaces.ISearchCtrl;
import com.lanvebex.doc.search.interfaces.ISearchDef;
import com.lanvebex.doc.search.interfaces.ISearchResults;
import com.lanvebex.doc.search.interfaces.ISearchScope;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SearchPanel extends TPanel
{
	/**
	 * Receives status-bar text from the help link and trace output from the scope listener; it is
	 * the constructor's logoff argument.
	 */
	private IOutputSupport	_output;
	private IMessages		messages;
	private ISearchCtrl		_searchCtrl;
	/**
	 * Read only in the constructor, where it decides whether any solutions controls exist and
	 * supplies the list titles.
	 */
	private ISearchScope	_searchScope;
	/**
	 * Last set given to setResults, and null until then; it is kept so a chosen row can be passed
	 * back to the controller together with its index.
	 */
	private ISearchResults	_results;

	private TextField		inputField;

	private CheckboxGroup	searchInGroup;
	private Checkbox		searchAll;
	private Checkbox		searchProducts;
	private Checkbox		searchSolutions;
	private List			_productsList;
	/**
	 * Stays null when the scope has no solutions, which is why the scope listener checks it before
	 * hiding it.
	 */
	private List			_solutionsList;
	private List			_resultsList;
	private Panel			scopePanel;
	private Panel			resultsPanel;

	/**
	 * Dark blue shared by label text, list text and combo colours.
	 */
	private static Color	BLUE			= new Color(28, 21, 87);
	private static Color	LINK_FG			= Color.blue;
	private static Color	LABEL_FG		= BLUE;
	private static Color	FIELD_BG		= Color.white;
	private static Color	FIELD_FG		= Color.black;
	private static Color	BUTTON_BG		= Color.white;
	private static Color	BUTTON_FG		= Color.black;
	private static Color	LIST_BG			= Color.white;
	private static Color	LIST_FG			= BLUE;
	private static Color	COMBO_BG		= Color.white;
	private static Color	COMBO_FG		= BLUE;

	/**
	 * Constructor
	 * 
	 * @param ctrl
	 *            The controller from which this panel is called.
	 */
	public SearchPanel(ISearchCtrl ctrl, IOutputSupport logoff, IMessages messages, ISearchScope searchScope)
	{
		_searchCtrl = ctrl;
		_output = logoff;
		this.messages = messages;
		_searchScope = searchScope;
		
		// 1st panel with Labels
		TPanel panel1 = new TPanel();
		// Top row of this panel, holding the title, help link, input field and Go button.
		DrawUtils.addComponent(panel1, this, 0, 0, 1, 1, 1, 0, 3);
		// Search label
		TLabel title = new TLabel(this.messages.getMessage("SEARCH_TITLE"));
		title.setForeground(LABEL_FG);
		DrawUtils.addComponent(title, panel1, 0, 0, 4, 1, 0, 0, 1);
		// Help link
		THyperLink helpLink = new THyperLink(this.messages.getMessage("HELP_TITLE"));
		helpLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		helpLink.setForeground(LINK_FG);
		// Hovering shows a status hint and clears it on exit; a click asks the controller to show
		// help.
		helpLink.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e)
			{
				_output.setStatus("Display Help");
			}
			public void mouseExited(MouseEvent e)
			{
				_output.setStatus("");
			}
			public void mouseClicked(MouseEvent e)
			{
				_searchCtrl.showHelp();
			}
		});
		DrawUtils.addComponent(helpLink, panel1, 4, 0, 1, 1, 0, 0, 2);

		// Text field of what we search
		inputField = new TextField();
		// One listener is shared by Enter in the input field and by the Go button, so both start
		// the same search.
		ActionListener searchActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				search();
			}
		};
		inputField.addActionListener(searchActionListener);
		inputField.setBackground(FIELD_BG);
		inputField.setForeground(FIELD_FG);
		DrawUtils.addComponent(inputField, panel1, 0, 1, 4, 1, 1, 0, 3);
		// Go button
		Button goButton = new Button(this.messages.getMessage("GO_TITLE"));
		goButton.addActionListener(searchActionListener);
		goButton.setBackground(BUTTON_BG);
		goButton.setForeground(BUTTON_FG);
		DrawUtils.addComponent(goButton, panel1, 4, 1, 1, 1, 0, 0, 3);

		// Scope area in the middle row; it starts visible because the results area is hidden at
		// the end of the constructor.
		scopePanel = new TPanel();
		DrawUtils.addComponent(scopePanel, this, 0, 1, 1, 1, 1, 1, 15);

		// Out button
		Button outButton = new Button(this.messages.getMessage("OUT_TITLE"));
		// Returns to the results view without searching again, so the previous results are shown.
		outButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				showResults();
			}
		});
		outButton.setBackground(BUTTON_BG);
		outButton.setForeground(BUTTON_FG);
		DrawUtils.addComponent(outButton, scopePanel, 4, 2, 1, 1, 0, 0, 3);

		// All part label
		TLabel allPartsLabel = new TLabel(this.messages.getMessage("PARTS_TITLE"));
		allPartsLabel.setForeground(LABEL_FG);
		DrawUtils.addComponent(allPartsLabel, scopePanel, 0, 3, 1, 1, 0, 1, 5);

		// Context (all, products or solutions)
		searchInGroup = new CheckboxGroup();
		ItemListener inScopeListener = new ItemListener() {
			// All radio boxes share this listener. "All" hides both lists, and products shows only
			// its own list. The final branch is reached only when the solutions box is selected,
			// and that box exists only when the solutions list does. invalidate and validate
			// re-run the layout so the space a shown or hidden list takes is updated.
			public void itemStateChanged(ItemEvent e)
			{
				_output.trace(0, "Search In context changed. Cur Sel: " + searchInGroup.getSelectedCheckbox() );
				if (searchInGroup.getSelectedCheckbox() == searchAll)
				{
					_productsList.setVisible(false);
					if(_solutionsList!=null)
						_solutionsList.setVisible(false);
				}
				else if (searchInGroup.getSelectedCheckbox() == searchProducts)
				{
					_productsList.setVisible(true);
					if(_solutionsList!=null)
						_solutionsList.setVisible(false);
				}
				else
				{
					_productsList.setVisible(false);
					_solutionsList.setVisible(true);
				}
				invalidate();
				validate();
			}
		};

		// "All" starts selected, which matches both lists starting hidden.
		searchAll = new Checkbox(this.messages.getMessage("ALL_TITLE"), searchInGroup, true);
		searchAll.addItemListener(inScopeListener);
		searchAll.setForeground(LABEL_FG);
		DrawUtils.addComponent(searchAll, scopePanel, 1, 3, 1, 1, 1, 1, 4);
		searchProducts = new Checkbox(this.messages.getMessage("INDEXFile_TITLE"), searchInGroup, false);
		searchProducts.addItemListener(inScopeListener);
		searchProducts.setForeground(LABEL_FG);
		DrawUtils.addComponent(searchProducts, scopePanel, 2, 3, 1, 1, 1, 1, 4);
		// Without solutions, searchSolutions stays null, so search() never takes its solutions
		// branch.
		if (_searchScope.hasSolutions()) {
			searchSolutions = new Checkbox(this.messages.getMessage("SOLUTION_TITLE"), searchInGroup, false);
			searchSolutions.addItemListener(inScopeListener);
			searchSolutions.setForeground(LABEL_FG);
			DrawUtils.addComponent(searchSolutions, scopePanel, 3, 3, 1, 1, 1, 1, 4);
		}

		// Products list
		_productsList = new List();
		_productsList.setVisible(false);
		_productsList.setMultipleMode(true);
		_productsList.setForeground(LIST_FG);
		_productsList.setBackground(LIST_BG);
		DrawUtils.addComponent(_productsList, scopePanel, 0, 4, 4, 1, 1, 1000, 15);
		// Rows are added in index order, and search() reuses each row's title to build its filter.
		for (int i = 0; i < _searchScope.getNbProducts(); i++) {
			_productsList.add(_searchScope.getProductTitle(i));
		}

		// Solutions list
		if (_searchScope.hasSolutions()) {
			_solutionsList = new List();
			_solutionsList.setVisible(false);
			_solutionsList.setMultipleMode(true);
			_solutionsList.setForeground(LIST_FG);
			_solutionsList.setBackground(LIST_BG);
			DrawUtils.addComponent(_solutionsList, scopePanel, 0, 5, 4, 1, 1, 1000, 15);
			for (int i = 0; i < _searchScope.getNbSolutions(); i++) {
				_solutionsList.add(_searchScope.getSolutionTitle(i));
			}
		}

		// Panel for output results
		resultsPanel = new TPanel();
		DrawUtils.addComponent(resultsPanel, this, 0, 2, 1, 1, 1, 1, 15);

		// Find Button
		Button findButton = new Button(this.messages.getMessage("FIND"));
		findButton.setBackground(BUTTON_BG);
		findButton.setForeground(BUTTON_FG);
		DrawUtils.addComponent(findButton, resultsPanel, 0, 0, 1, 1, 1, 0, 0);
		
		// In button
		Button backButton = new Button(this.messages.getMessage("IN_TITLE"));
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The IN button brings back the scope view with its current selections intact.
				showScope();
			}
		});
		backButton.setBackground(BUTTON_BG);
		backButton.setForeground(BUTTON_FG);
		DrawUtils.addComponent(backButton, resultsPanel, 1, 0, 1, 1, 0, 0, 3);

		// Result title
		TLabel resultTitle = new TLabel(this.messages.getMessage("RESULT_TITLE"));
		resultTitle.setForeground(LABEL_FG);
		DrawUtils.addComponent(resultTitle, resultsPanel, 0, 1, 2, 1, 0, 0, 1);

		// Result list
		_resultsList = new List();
		_resultsList.setForeground(LIST_FG);
		_resultsList.setBackground(LIST_BG);
		_resultsList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A List action fires on a double-click or Enter on a row. The row index equals
				// the result index because setResults adds rows from index 0 upward.
				_searchCtrl.showResult(_resultsList.getSelectedIndex(), _results);
			}
		});
		DrawUtils.addComponent(_resultsList, resultsPanel, 0, 2, 2, 1, 1, 1, 15);

		// Hidden so the panel first opens on the scope view.
		resultsPanel.setVisible(false);
	}

	/**
	 * Set the results into this panel for display
	 * 
	 * @param results
	 */
	public void setResults(ISearchResults results)
	{
		
		// Old rows are cleared first, so a new result set never mixes with the previous one.
		_resultsList.removeAll();

		// At most 200 rows are shown. For example, 350 hits give 200 rows, 12 give 12, and null
		// gives 0.
		int len = results == null ? 0 : Math.min(200, results.getNbResults());
		// Stored even when null, replacing the previous set used by row selection.
		_results = results;

		for (int i = 0; i < len; i++) {
			_resultsList.add(results.getProductTitle(i) + " - " + results.getDocTitle(i) + " (mark: " + results.getGrade(i) + ")");
		}

		// The view switches to results every time, even when no rows were added.
		showResults();
	}

	/**
	 * Searches for the text typed in the input field
	 */
	private void search()
	{
		// Blank or all-space input returns before anything reaches the controller.
		if (inputField.getText() == null)
			return;
		String doSearch = inputField.getText().trim();
		if (doSearch.length() == 0)
			return;

		// The criteria is the trimmed text, for example "  gear  " becomes "gear", followed by a
		// " prd:assembly_design" (or " sol:...") filter for each item selected in the chosen scope list.
		if (searchInGroup.getSelectedCheckbox() == searchProducts)
			for (String title : _productsList.getSelectedItems())
				doSearch += " prd:" + title.toLowerCase().replace(' ', '_');
		else if (searchInGroup.getSelectedCheckbox() == searchSolutions)
			for (String title : _solutionsList.getSelectedItems())
				doSearch += " sol:" + title.toLowerCase().replace(' ', '_');
		// Scope filters travel only inside the criteria text. With "All" selected no filter is
		// appended, and the index arrays of SearchDef return null.
		SearchDef def = new SearchDef();
		def._criteria = doSearch;
		
		_searchCtrl.doSearch(def);
	}

	/**
	 * showResults
	 */
	private void showResults()
	{
		// The inverse of showScope; the re-layout lets the visible area take the freed space.
		scopePanel.setVisible(false);
		resultsPanel.setVisible(true);
		this.invalidate();
		this.validate();
	}

	/**
	 * showScope
	 */
	private void showScope()
	{
		scopePanel.setVisible(true);
		resultsPanel.setVisible(false);
		this.invalidate();
		this.validate();
	}
	
	/**
	 * Class describing what is searched
	 */
	private static class SearchDef implements ISearchDef
	{
		public String _criteria;

		@Override
		public String getCriteria()
		{
			return _criteria;
		}

		public int[] getSearchProducts()
		{
			return null;
		}

		public int[] getSearchSolutions()
		{
			return null;
		}
		
	}
}
