// Object Spy: restores the inline border (arguments[1]) of the element (arguments[0]).
arguments[0].style.border = arguments[1];
