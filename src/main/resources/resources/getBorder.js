// Object Spy: returns the inline border of the element (arguments[0]), so it can be restored.
return arguments[0].style.border;
